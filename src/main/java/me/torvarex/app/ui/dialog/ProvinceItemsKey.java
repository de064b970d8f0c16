/*
 * Turns a list index into an item key: invoke(index) fetches items.get(index) and returns whatever
 * the key function gives for it, so key uniqueness rests entirely on that function.
 */
package me.torvarex.app.ui.dialog;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class ProvinceItemsKey implements Function1<Integer, Object> {
    final Function1 key;
    final List items;

    public ProvinceItemsKey(Function1 key, List items) {
        this.key = key;
        this.items = items;
    }

    @Override
    public Object invoke(Integer index) {
        return invoke(index.intValue());
    }

    public final Object invoke(int index) {
        return this.key.invoke(this.items.get(index));
    }
}
