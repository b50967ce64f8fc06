/*
 * Logs each lifecycle callback of a dialog fragment and republishes it as an Event on a
 * PublishSubject, so other code can subscribe to one lifecycle stage through observeEvent. Setup
 * events are emitted after the super call and teardown events before it. Subscribers thus see
 * CREATE, START and RESUME once the framework has finished them, and PAUSE, STOP and DESTROY while
 * the fragment is still in that state. It also loads bitmaps from assets and forwards permission
 * requests to the hosting activity.
 */
package com.qihoo.smarthome.sweeper.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.common.log.Logger;
import com.qihoo.smarthome.sweeper.common.rx.FilteredObservable;
import com.qihoo.smarthome.sweeper.ui.FragmentsActivity;

import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.io.InputStream;

public class BaseDialogFragment extends DialogFragment {
    /**
     * A PublishSubject replays nothing, so a subscriber added after an event has fired never
     * receives that occurrence, only later ones.
     */
    protected PublishSubject < Event > eventSubject = PublishSubject.create();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventSubject.onNext(Event.CREATE);
        Logger.error(getClass().getName()+".onCreate(savedInstanceState=" + savedInstanceState + ")");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.error(getClass().getName()+".onCreateView(inflater=" + inflater + ", container=" + container + ", savedInstanceState=" + savedInstanceState + ")");
        // Returns the superclass view, which for Fragment is null, so DialogFragment shows only
        // its own dialog unless a subclass overrides this.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        eventSubject.onNext(Event.CREATE_VIEW);
        Logger.error(getClass().getName()+".onViewCreated(view=" + view + ", savedInstanceState=" + savedInstanceState + ")");
    }

    @Override
    public void onStart() {
        super.onStart();
        eventSubject.onNext(Event.START);
        Logger.error(getClass().getName()+".onStart()" + " getUserVisibleHint()=" + getUserVisibleHint());
    }

    @Override
    public void onStop() {
        eventSubject.onNext(Event.STOP);
        super.onStop();
        Logger.error(getClass().getName()+".onStop()");
    }

    @Override
    public void onResume() {
        super.onResume();
        eventSubject.onNext(Event.RESUME);
        Logger.error(getClass().getName()+".onResume()");
    }

    @Override
    public void onPause() {
        eventSubject.onNext(Event.PAUSE);
        super.onPause();
        Logger.error(getClass().getName()+".onPause()");
    }

    @Override
    public void onDestroyView() {
        eventSubject.onNext(Event.DESTROY_VIEW);
        super.onDestroyView();
        Logger.error(getClass().getName()+".onDestroyView()");
    }

    @Override
    public void onDestroy() {
        eventSubject.onNext(Event.DESTROY);
        super.onDestroy();
        Logger.error(getClass().getName()+".onDestroy()");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.error(getClass().getName()+".onAttach(context=" + context + ")");
        eventSubject.onNext(Event.ATTACH);
    }

    @Override
    public void onDetach() {
        eventSubject.onNext(Event.DETACH);
        super.onDetach();
        Logger.error(getClass().getName()+".onDetach()");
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
     * Returns null when the asset cannot be opened or read and also when BitmapFactory cannot
     * decode it, so callers must check the result.
     */
    public Bitmap loadAssetBitmap(String assetName){
        AssetManager manager = getResources().getAssets();
        InputStream inputStream;
        Bitmap bitmap = null;
        try {
            inputStream = manager.open(assetName);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Each call builds a new filtered stream over the shared subject; events pass when equal to
     * eventType, so subscribing with START delivers every later onStart of this fragment.
     */
    public <T> FilteredObservable< T > observeEvent(final Event eventType) {
        return new FilteredObservable<>(eventSubject.filter(new Predicate<Event>() {
            @Override
            public boolean test(Event event) {
                return event.equals(eventType);
            }
        }));
    }

    public void checkPermissions(String reason, BaseActivity.PermissionCallback permissionCallback, String... permissions) {
        // The host is found through getContext, with FragmentsActivity tried before BaseActivity;
        // when the fragment is detached or the host is neither, nothing is requested and the
        // callback is never called.
        if (getContext() instanceof FragmentsActivity) {
            ((FragmentsActivity) getContext()).performCodeWithPermission(reason, permissionCallback, permissions);
        } else if (getContext() instanceof BaseActivity){
            ((BaseActivity) getContext()).performCodeWithPermission(reason, permissionCallback, permissions);
        }
    }

    public enum Event {
        CREATE, START, RESUME, PAUSE, STOP, DESTROY, ATTACH, CREATE_VIEW, DESTROY_VIEW, DETACH
    }
}
