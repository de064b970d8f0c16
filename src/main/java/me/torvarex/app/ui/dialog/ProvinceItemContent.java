/*
 * Draws one row of the province list, where each item is a title string. A row is selected when
 * its title equals the title in the shared title state. RegionChooseDialog.ProvinceItem receives a
 * click callback that writes the title, replaces the city list with the child list of the matching
 * AddressBean from the dialog's address map, and resets the selected city. That callback is
 * remembered in the composer and rebuilt whenever any of the three states, the title or the dialog
 * instance changes.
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

import me.torvarex.app.network.entity.AddressBean;
import me.torvarex.app.network.entity.City;

public final class ProvinceItemContent implements Function4<LazyItemScope, Integer, Composer, Integer, Unit> {
    final RegionChooseDialog dialog;
    final List items;
    final MutableState<City> selectedCityState;
    final MutableState<List<City>> selectedAddressState;
    final MutableState<String> selectedTitleState;

    public ProvinceItemContent(List items, RegionChooseDialog dialog, MutableState<String> selectedTitleState, MutableState<List<City>> selectedAddressState, MutableState<City> selectedCityState) {
        this.items = items;
        this.dialog = dialog;
        this.selectedTitleState = selectedTitleState;
        this.selectedAddressState = selectedAddressState;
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
        // As with the city rows, changed is read first, and the composer is asked about scope and
        // index only when those bits are clear; the answers are folded into dirty.
        if ((changed & 6) == 0) {
            dirty = (composer.changed(scope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        // A false answer from shouldExecute skips to the end of the group and leaves last time's
        // row in place.
        if (composer.shouldExecute((dirty & 0x93) != 146, dirty & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)");
            }
            // Items must be Strings: any other element throws ClassCastException, and a bad index
            // throws IndexOutOfBoundsException.
            final String title = (String) this.items.get(index);
            composer.startReplaceGroup(-144673864);
            ComposerKt.sourceInformation(composer, "CN(it)*158@5441L213,158@5382L272:RegionChooseDialog.kt#d5gqtk");
            boolean isSelected = Intrinsics.areEqual(this.selectedTitleState.getValue(), title);
            ComposerKt.sourceInformationMarkerStart(composer, 2073544912, "CC(remember):RegionChooseDialog.kt#9igjgp");
            // The title is compared by equality and the dialog by identity, and any change
            // rebuilds the callback, so it does not keep writing into replaced state objects.
            boolean invalid = composer.changed(this.selectedTitleState) | composer.changed(title) | composer.changed(this.selectedAddressState) | composer.changedInstance(this.dialog) | composer.changed(this.selectedCityState);
            final MutableState<String> titleState = this.selectedTitleState;
            final MutableState<List<City>> addressState = this.selectedAddressState;
            final RegionChooseDialog regionChooseDialog = this.dialog;
            final MutableState<City> cityState = this.selectedCityState;
            Object rememberedValue = composer.rememberedValue();
            if (invalid || rememberedValue == Composer.Companion.getEmpty()) {
                Object obj = new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        // The title is written before the lookup, so when the title is missing
                        // from getAddressMap, checkNotNull throws NullPointerException after the
                        // title has changed but before the city list has.
                        titleState.setValue(title);
                        AddressBean address = (AddressBean) regionChooseDialog.getAddressMap().get(title);
                        Intrinsics.checkNotNull(address);
                        addressState.setValue(address.getChildList());
                        // A freshly constructed City replaces the old pick, which drops any city
                        // chosen under the previous province.
                        cityState.setValue(new City());
                        return Unit.INSTANCE;
                    }
                };
                composer.updateRememberedValue(obj);
                rememberedValue = obj;
            }
            ComposerKt.sourceInformationMarkerEnd(composer);
            this.dialog.ProvinceItem(title, isSelected, (Function0) rememberedValue, composer, 0);
            composer.endReplaceGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
            return;
        }
        composer.skipToGroupEnd();
    }
}
