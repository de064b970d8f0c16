/*
 * Adapts a per-item content-type function to index lookup: invoke(index) fetches items.get(index)
 * and returns contentType applied to it, so an out-of-range index throws from List.get.
 */
package me.torvarex.app.ui.dialog;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class ProvinceItemsContentType implements Function1<Integer, Object> {
    final Function1 contentType;
    final List items;

    public ProvinceItemsContentType(Function1 contentType, List items) {
        this.contentType = contentType;
        this.items = items;
    }

    @Override
    public Object invoke(Integer index) {
        return invoke(index.intValue());
    }

    public final Object invoke(int index) {
        return this.contentType.invoke(this.items.get(index));
    }
}
