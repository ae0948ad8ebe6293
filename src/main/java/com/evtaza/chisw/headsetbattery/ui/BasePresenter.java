/*
 * Presenter contract: bind a typed view, unbind it, then destroy.
 */
package com.evtaza.chisw.headsetbattery.ui;

public interface BasePresenter<T extends BaseView> {

    void bindView(T view);

    void unbindView();

    void onDestroy();

}
