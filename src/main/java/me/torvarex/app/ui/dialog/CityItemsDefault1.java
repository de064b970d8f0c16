package me.torvarex.app.ui.dialog;

import kotlin.jvm.functions.Function1;

// Default content type of the city items: none.
public final class CityItemsDefault1 implements Function1<Object, Void> {
    /**
     * It keeps no state, so one shared instance serves every list.
     */
    public static final CityItemsDefault1 INSTANCE = new CityItemsDefault1();

    @Override
    public final Void invoke(Object it) {
        return null;
    }
}
