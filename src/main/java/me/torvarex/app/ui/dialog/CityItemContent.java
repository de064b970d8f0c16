/*
 * Draws one row of the city list. It takes the City at the given index and marks it selected when
 * its code equals the code of the city in the shared selection state. RegionChooseDialog.CityItem
 * receives a click callback that writes this city into that same state. The callback is remembered
 * in the composer and rebuilt only when the state object or the city instance changes.
 */
package me.torvarex.app.ui.dialog;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;

import me.torvarex.app.network.entity.City;

public final class CityItemContent implements Function4<LazyItemScope, Integer, Composer, Integer, Unit> {
    final RegionChooseDialog dialog;
    final List items;
    final MutableState<City> selectedCityState;

    public CityItemContent(List items, RegionChooseDialog dialog, MutableState<City> selectedCityState) {
        this.items = items;
        this.dialog = dialog;
        this.selectedCityState = selectedCityState;
    }

    @Override
    public Unit invoke(LazyItemScope scope, Integer index, Composer composer, Integer changed) {
        invoke(scope, index.intValue(), composer, changed.intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyItemScope scope, final int index, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma");
        int dirty;
        // dirty starts from changed; for scope and for index the composer is asked whether the
        // value changed only when the matching bits of changed are clear, and its answer is ORed
        // into dirty.
        if ((changed & 6) == 0) {
            dirty = (composer.changed(scope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        // When shouldExecute returns false the body is skipped, and skipToGroupEnd keeps the row
        // drawn last time.
        if (composer.shouldExecute((dirty & 0x93) != 146, dirty & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)");
            }
            // An index outside items throws IndexOutOfBoundsException, and an element that is not
            // a City throws ClassCastException.
            final City city = (City) this.items.get(index);
            composer.startReplaceGroup(-1927616464);
            ComposerKt.sourceInformation(composer, "CN(it)*186@6747L81,186@6691L137:RegionChooseDialog.kt#d5gqtk");
            // Intrinsics.areEqual is null-safe, so two codes that are both null also count as a
            // match; reading the state here makes the row recompose when the selection changes.
            boolean isSelected = Intrinsics.areEqual(city.getCode(), this.selectedCityState.getValue().getCode());
            ComposerKt.sourceInformationMarkerStart(composer, -754916101, "CC(remember):RegionChooseDialog.kt#9igjgp");
            boolean invalid = composer.changed(this.selectedCityState) | composer.changedInstance(city);
            final MutableState<City> cityState = this.selectedCityState;
            Object rememberedValue = composer.rememberedValue();
            // Empty marks a slot with nothing remembered yet, so the first composition always
            // builds the callback.
            if (invalid || rememberedValue == Composer.Companion.getEmpty()) {
                Object obj = new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        cityState.setValue(city);
                        return Unit.INSTANCE;
                    }
                };
                composer.updateRememberedValue(obj);
                rememberedValue = obj;
            }
            ComposerKt.sourceInformationMarkerEnd(composer);
            this.dialog.CityItem(city, isSelected, (Function0) rememberedValue, composer, 0);
            composer.endReplaceGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
            return;
        }
        composer.skipToGroupEnd();
    }
}
