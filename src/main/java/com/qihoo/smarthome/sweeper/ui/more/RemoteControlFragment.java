/*
 * Drives the robot from a steering-wheel screen over UDP. Once the view exists, a
 * SweeperController is started and asked for the endpoint. The 21026 reply in onCmdResponse starts
 * one background stream. Its loop sends the held button's speed command every 200 ms and emits
 * whether the robot answered. Ticks come back on the main thread to onTick, which shows or hides
 * the LAN tip. Button presses are written on the main thread into the volatile pressedButton, and
 * the loop thread reads it. Disposing the stream in onDestroyView ends the loop, which then sends
 * a stop command.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.common.log.Logger;
import com.qihoo.smarthome.sweeper.common.widget.SteeringWheelView;
import com.qihoo.smarthome.sweeper.controller.SweeperListener;
import com.qihoo.smarthome.sweeper.entity.EndPointInfo;
import com.qihoo.smarthome.sweeper.controller.SweeperController;
import com.qihoo.smarthome.sweeper.ui.SweeperFragment;
import com.qihoo.smarthome.sweeper2.R;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Locale;
import java.util.UUID;

/**
 * The older remote control (page "remote_control", arg sn): a steering wheel whose forward, left
 * and right buttons drive the robot while held, over the UDP endpoint the robot names in its 21026
 * reply (the packets of RemoteControlFragmentV2), and whose charge button sends it home.
 */
public class RemoteControlFragment extends SweeperFragment implements SweeperListener, SteeringWheelView.OnButtonListener {

    /**
     * String.format fills this with speedV, speedW and the packet counter, in that order; STOP_CMD
     * takes only the counter.
     */
    private static final String SPEED_CMD = "{\"infoType\":21020,\"data\":{\"ctrlCode\":3013,\"ctrlParams\":{\"speedV\":%f,\"speedW\":%f}},\"packId\":%d}";
    private static final String STOP_CMD = "{\"infoType\":21020,\"data\":{\"ctrlCode\":4000},\"packId\":%d}";

    private SweeperController sweeperController;
    private TextView tipsText;
    private Disposable sendDisposable;
    /**
     * Holds button 1 to 3 while one is held, else 0. It is volatile because the main thread writes
     * it and the loop thread reads it.
     */
    private volatile int pressedButton;
    /**
     * Incremented after each packet, speed or stop, so every packet carries a new number.
     */
    private int packId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_remote_control, container, false);
        setupTitleBar(root, getString(R.string.remote_control), false);
        tipsText = root.findViewById(R.id.text_tips);
        SteeringWheelView wheel = root.findViewById(R.id.view_steering_wheel);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_steering_wheel_pressed);
        wheel.setForwardButtonIcon(icon);
        wheel.setLeftButtonIcon(icon);
        wheel.setRightButtonIcon(icon);
        wheel.setChargeButtonIcon(icon);
        wheel.setOnButtonListener(this);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sweeperController = new SweeperController(deviceSn, this);
        sweeperController.start();
        // The controller is started before it is asked for the endpoint; this fragment is passed
        // to it as the listener.
        sweeperController.requestEndPointInfo();
    }

    @Override
    public void onDestroyView() {
        // Null when no 21026 reply has arrived. Disposing cancels the stream, so the loop's
        // isCancelled check ends it and the stop command is sent.
        if (sendDisposable != null) {
            sendDisposable.dispose();
        }
        sweeperController.stop();
        super.onDestroyView();
    }

    /**
     * Button 1 to 3 (forward, left, right) drive while held (state 0) until released (state 1);
     * button 4 (charge) acts on release.
     */
    @Override
    public void onButtonStateChanged(int button, int state) {
        if (button == 4) {
            if (state == 1) {
                sweeperController.startCharge(UUID.randomUUID().toString());
            }
            return;
        }
        // A release (state 1) or any other state clears the button, so the loop falls back to zero
        // speed; for example, pressing 2 stores 2, and releasing stores 0.
        pressedButton = state == 0 ? button : 0;
    }

    @Override
    public void onCmdResponse(String cmd, String data, String taskId) {
        // A reply starts a stream only while none is live, so repeated 21026 replies do not run
        // two loops at once.
        if (TextUtils.equals(cmd, "21026") && (sendDisposable == null || sendDisposable.isDisposed())) {
            EndPointInfo info = new Gson().fromJson(data, EndPointInfo.class);
            // LATEST keeps only the newest tick if the main thread falls behind; errors go to
            // RemoteControlErrorConsumer.
            sendDisposable = Flowable.create(RemoteControlEndPointSubscriber.create(this, info), BackpressureStrategy.LATEST)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(RemoteControlTickConsumer.create(this), RemoteControlErrorConsumer.getInstance());
        }
    }

    /**
     * One pass at most every 200 ms: the command of the held button, then up to 200 ms for the
     * robot's reply; each pass emits 1 for a reply and 0 for none. Ends with a stop command.
     */
    void runControlLoop(EndPointInfo info, FlowableEmitter<Long> emitter) throws IOException {
        DatagramSocket sock = new DatagramSocket();
        // Bounds each wait for a reply to 200 ms, the length of one pass.
        sock.setSoTimeout(200);
        InetAddress addr = InetAddress.getByName(info.getIp());
        byte[] buffer = new byte[1024];
        // Ends once the fragment is detached or the subscriber cancels.
        while (isAdded() && !emitter.isCancelled()) {
            long start = SystemClock.elapsedRealtime();
            // Read once per pass so that both speeds come from the same button.
            int button = pressedButton;
            float speedV = button == 1 ? 0.3f : 0f;
            // Example: button 1 gives speedV 0.3 and speedW 0, button 2 gives 0 and 0.5, and
            // button 3 gives 0 and -0.5. With no button, 0 and 0 are sent, so packets keep flowing
            // while idle.
            float speedW = button == 2 ? 0.5f : button == 3 ? -0.5f : 0f;
            // A fixed locale keeps the %f output independent of the device's locale.
            byte[] cmd = String.format(Locale.CHINESE, SPEED_CMD, speedV, speedW, packId++).getBytes();
            sock.send(new DatagramPacket(cmd, cmd.length, addr, info.getPort()));
            long received = 0;
            try {
                // Any datagram counts as a reply; its content is not read.
                sock.receive(new DatagramPacket(buffer, buffer.length));
                received = 1;
            } catch (SocketTimeoutException e) {
                Logger.debug("no reply");
            }
            emitter.onNext(received);
            // Example: a reply after 50 ms leaves 150 ms to sleep. A timeout uses the full 200 ms,
            // so left is at most 0 and the next pass starts at once.
            long left = 200 - (SystemClock.elapsedRealtime() - start);
            if (left > 0) {
                try {
                    Thread.sleep(left);
                } catch (InterruptedException e) {
                    // An interrupt leaves the loop, yet the stop command below is still sent.
                    break;
                }
            }
        }
        // Sent after the loop so that the robot halts when control ends.
        byte[] stop = String.format(Locale.CHINESE, STOP_CMD, packId++).getBytes();
        sock.send(new DatagramPacket(stop, stop.length, addr, info.getPort()));
        sock.close();
        emitter.onComplete();
    }

    void onTick(Long received) {
        // A value of 1 hides the tip. A value of 0, meaning no reply within the pass, shows the
        // tip that the phone must be on the robot's LAN.
        if (received > 0) {
            tipsText.setVisibility(View.GONE);
        } else {
            tipsText.setText(R.string.tip_remote_control_must_in_lan);
            tipsText.setVisibility(View.VISIBLE);
        }
    }

    static void onTickError(Throwable error) {
        Logger.error("remote control -> " + error);
    }
}
