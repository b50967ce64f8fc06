/*
 * Publishes a page fragment's lifecycle as Events on a PublishSubject, reports page start and end
 * on resume and pause, and fires onUserFirstVisible the first time the fragment is both resumed
 * and visible to the user. onResume and setUserVisibleHint share that check through
 * firstVisibleDispatched, which covers both the hint arriving first and resume arriving first. It
 * also gives subclasses host-activity helpers, string lookups that survive detachment and a
 * repeat-click guard. interceptBackPress is asked by BaseActivity before its own back handling.
 */
package com.qihoo.smarthome.sweeper.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.common.log.Logger;
import com.qihoo.smarthome.sweeper.common.rx.FilteredObservable;

import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;

public class BaseFragment extends Fragment {
    /**
     * Time of the last click accepted by isRepeatClick, in elapsedRealtime milliseconds; 0 until
     * the first accepted click.
     */
    private long lastClickTime = 0;
    protected PublishSubject<Event> eventSubject = PublishSubject.create();
    /**
     * Set once and never reset, so onUserFirstVisible runs at most once per instance, even if the
     * view is rebuilt.
     */
    private boolean firstVisibleDispatched = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventSubject.onNext(Event.CREATE);
        logDebug(getClass().getName() + ".onCreate(savedInstanceState=" + savedInstanceState + ")");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        logDebug(getClass().getName() +".onCreateView(inflater=" + inflater + ", container=" + container + ", savedInstanceState=" + savedInstanceState + ")");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        eventSubject.onNext(Event.CREATE_VIEW);
        logDebug(getClass().getName() +".onViewCreated(view=" + view + ", savedInstanceState=" + savedInstanceState + ")");
    }

    @Override
    public void onStart() {
        super.onStart();
        eventSubject.onNext(Event.START);
        logDebug(getClass().getName() +".onStart()" + " getUserVisibleHint()=" + getUserVisibleHint());
    }

    @Override
    public void onStop() {
        eventSubject.onNext(Event.STOP);
        super.onStop();
        logDebug(getClass().getName() +".onStop()");
    }

    @Override
    public void onResume() {
        super.onResume();
        eventSubject.onNext(Event.RESUME);
        logDebug(getClass().getName()+".onResume()");
        // getUserVisibleHint defaults to true, so a fragment outside a pager fires
        // onUserFirstVisible on its first resume, while a pager page whose hint is false waits for
        // setUserVisibleHint(true).
        if (getUserVisibleHint() && !firstVisibleDispatched) {
            firstVisibleDispatched = true;
            onUserFirstVisible();
        }
        // Paired with onPageEnd in onPause, both keyed by the class name, so every start has a
        // matching end.
        PluginStatReporter.onPageStart(getClass().getName());
    }

    @Override
    public void onPause() {
        eventSubject.onNext(Event.PAUSE);
        super.onPause();
        logDebug(getClass().getName()+".onPause()");
        PluginStatReporter.onPageEnd(getClass().getName());
    }

    @Override
    public void onDestroyView() {
        eventSubject.onNext(Event.DESTROY_VIEW);
        super.onDestroyView();
        logDebug(getClass().getName()+".onDestroyView()");
    }

    @Override
    public void onDestroy() {
        eventSubject.onNext(Event.DESTROY);
        super.onDestroy();
        logDebug(getClass().getName()+".onDestroy()");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        logDebug(getClass().getName()+".onAttach(context=" + context + ")");
        eventSubject.onNext(Event.ATTACH);
    }

    @Override
    public void onDetach() {
        eventSubject.onNext(Event.DETACH);
        super.onDetach();
        logDebug(getClass().getName()+".onDetach()");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        logDebug(getClass().getName()+".setUserVisibleHint(isVisibleToUser=" + isVisibleToUser + ") isAdded()=" + isAdded() + ", isResumed()=" + isResumed() + ", isHidden()=" + isHidden());
        // Covers the pager case where the hint turns true after the page is already resumed; if
        // the hint comes first, isResumed is false here and onResume does the dispatch instead.
        if (isVisibleToUser && isResumed() && !firstVisibleDispatched) {
            firstVisibleDispatched = true;
            onUserFirstVisible();
        }
    }

    /**
     * 第一次可见时回调
     * described {@link #setUserVisibleHint(boolean)}
     */
    public void onUserFirstVisible() {
        logDebug(getClass().getName()+".onUserFirstVisible()");
    }

    /**
     * Each call builds a new filtered stream, and events emitted before subscribing are not
     * replayed.
     */
    public <T> FilteredObservable<T> observeEvent(final Event eventType) {
        return new FilteredObservable<>(eventSubject.filter(new Predicate<Event>() {
            @Override
            public boolean test(Event event) {
                return event.equals(eventType);
            }
        }));
    }

    public int getStatusBarHeight(){
        return SweeperUtils.getStatusBarHeight(getContext());
    }

    public void applyStyle(View view, int layoutId) {
        SweeperUtils.fitStatusBarHeight(view, layoutId);
    }

    /**
     * 设置宿主Activity的结果
     */
    public void setResultCode(int resultCode){
        // This and the two helpers below act only when getContext is an Activity, so a detached
        // fragment does nothing.
        if (getContext() instanceof Activity){
            ((Activity) getContext()).setResult(resultCode);
        }
    }

    /**
     * 设置宿主Activity的结果
     */
    public final void setResult(int resultCode, Intent intent){
        if (getContext() instanceof Activity){
            ((Activity) getContext()).setResult(resultCode, intent);
        }
    }

    /**
     * 关闭Fragment所在的宿主Activity
     */
    public void finishHostActivity(){
        if (getContext() instanceof Activity){
            ((Activity) getContext()).finish();
        }
    }

    /**
     * The fragment's view; throws while there is none (before onCreateView or after onDestroyView).
     */
    public final View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " has no view");
        }
        return view;
    }

    /**
     * 拿到指定resId对应的资源字符串
     */
    public String getStringOrEmpty(int resId){
        // getString needs an attached context and throws otherwise, so a detached fragment gets ""
        // instead.
        if (getContext() != null) {
            return getString(resId);
        }
        return "";
    }

    /**
     * 拿到指定resId对应的资源字符串并格式化
     */
    public String getFormattedStringOrEmpty(int resId, Object... formatArgs){
        if (getContext() != null) {
            return getString(resId, formatArgs);
        }
        return "";
    }

    public enum Event {
        CREATE,
        START,
        RESUME,
        PAUSE,
        STOP,
        DESTROY,
        ATTACH,
        CREATE_VIEW,
        DESTROY_VIEW,
        DETACH
    }

    private void logDebug(String msg) {
        // Lifecycle logs go at verbose level here, while BaseDialogFragment logs at error level.
        Logger.verbose(msg);
    }

    /**
     * 重复点击
     * @param betweenTime 从上次执行到这次执行的最短时间间隔
     * @return true 如果是重复点击，返回true，否则false
     */
    public boolean isRepeatClick(long betweenTime){
        // elapsedRealtime is monotonic, so changing the wall clock cannot make a click look
        // repeated. lastClickTime moves only on accepted clicks, so the gap is measured from the
        // last accepted one. With betweenTime 500, clicks at 1000, 1300 and 1600 ms give false,
        // true and false, since 1600 - 1000 = 600.
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - lastClickTime < betweenTime){
            return true;
        }else{
            lastClickTime = currentTime;
            return false;
        }
    }

    /**
     * 处理Intent中传来的数据
     */
    public void handleIntent(Intent intent){
        //NOP: default implementation
    }


    /**
     * 用来拦截Fragment的返回事件，默认不拦截
     */
    public boolean interceptBackPress() {
        // Returning true makes BaseActivity.onBackPressed stop there, but only while this fragment
        // is visible.
        return false;
    }
}
