package me.torvarex.app.ui.dialog;

import kotlin.jvm.functions.Function1;

// Default content type of the province items: none.
public final class ProvinceItemsDefault1 implements Function1<Object, Void> {
    /**
     * It keeps no state, so one shared instance serves every list.
     */
    public static final ProvinceItemsDefault1 INSTANCE = new ProvinceItemsDefault1();

    @Override
    public final Void invoke(Object it) {
        return null;
    }
}
