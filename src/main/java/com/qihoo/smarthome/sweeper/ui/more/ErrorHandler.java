/*
 * Adapts a two-argument RxJava callback for one GeneralSettingFragment, handing the result and the
 * failure to its static handleError.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import io.reactivex.functions.BiConsumer;

final class ErrorHandler implements BiConsumer<Object, Object> {
    private final GeneralSettingFragment fragment;
    
    private ErrorHandler(GeneralSettingFragment fragment) {
        this.fragment = fragment;
    }
    
    public static BiConsumer<Object, Object> create(GeneralSettingFragment fragment) {
        return new ErrorHandler(fragment);
    }
    
    @Override
    public void accept(Object data, Object error) {
        // The casts throw ClassCastException unless the first argument is a String or null and the
        // second a Throwable or null.
        GeneralSettingFragment.handleError(fragment, (String) data, (Throwable) error);
    }
}
