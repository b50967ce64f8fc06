/*
 * Builds the voice-packet list by zipping two sources: the robot's last known packet state read
 * from SweeperController, and the cloud list for the robot's model. The combined result reaches
 * the main thread in onPacketListReceived, or onPacketError on failure. state is shared by the
 * load, the controller listener and the adapter: each change to it redraws the rows, whose status
 * text compares it to the row's id. Preview playback keeps one MediaPlayer and the URL it plays,
 * and the player callbacks check that URL, so an event for a clip that is no longer current does
 * nothing. The static on… methods are the targets of the small listener classes.
 */
package com.qihoo.smarthome.sweeper.ui.voicepacket;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.qihoo.common.log.Logger;
import com.qihoo.common.widget.ToastUtil;
import com.qihoo.smarthome.sweeper.common.BaseFragment;
import com.qihoo.smarthome.sweeper.entity.Sweeper;
import com.qihoo.smarthome.sweeper.entity.VoicePacketList;
import com.qihoo.smarthome.sweeper.entity.VoicePacketResponse;
import com.qihoo.smarthome.sweeper.net.api.LoginApi;
import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo;
import com.qihoo.smarthome.sweeper.net.entity.Head;
import com.qihoo.smarthome.sweeper.state.SweeperController;
import com.qihoo.smarthome.sweeper.state.SweeperListener;
import com.qihoo.smarthome.sweeper.ui.SweeperFragment;
import com.qihoo.smarthome.sweeper.ui.panels.ErrorStateView;
import com.qihoo.smarthome.sweeper.ui.panels.LoadingView;
import com.qihoo.smarthome.sweeper2.R;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The robot's voice packets (page "voice_packet"): the cloud's list for the model joined with the
 * robot's state (21027). A row's play button previews the packet's clip; tapping a row asks the
 * robot to download and use that packet (21027), whose progress comes back by push.
 */
public class VoicePacketFragment extends SweeperFragment {

    private ErrorStateView exceptionView;
    private LoadingView loadingView;
    private final PacketAdapter adapter = new PacketAdapter();
    /**
     * Last known packet state from the robot. Only the row whose id equals its voiceId shows
     * progress or the in-use label.
     */
    private VoicePacketResponse state;
    private MediaPlayer player;
    /**
     * URL of the clip being previewed, or null when nothing plays. Rows compare it to label their
     * button play or stop.
     */
    private String playingUrl;

    private final SweeperListener stateListener = new SweeperListener() {
        @Override
        public void onChanged() {
            // Only a non-null response replaces state, so a change without packet data keeps the
            // last one.
            VoicePacketResponse response = SweeperController.getInstance(deviceSn).getVoicePacketResponse();
            if (response != null) {
                state = response;
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voice_packet, container, false);
        setupTitleBar(view, getString(R.string.voice_packet), false);
        exceptionView = new ErrorStateView(view.findViewById(R.id.layout_exception));
        loadingView = new LoadingView(view.findViewById(R.id.layout_loading));
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Added before loadPackets sends 21027, so the robot's answer is caught by this listener.
        SweeperController.getInstance(deviceSn).addListener(stateListener);
        loadPackets();
    }

    @Override
    public void onDestroyView() {
        SweeperController.getInstance(deviceSn).removeListener(stateListener);
        // Releasing the player here ends any preview together with the view.
        stopPlaying();
        super.onDestroyView();
    }

    private void loadPackets() {
        exceptionView.hide();
        loadingView.postShow();
        // The robot answers with its current packet (21027), which arrives through stateListener.
        sendCommand("21027", "");
        Sweeper sweeper = SweeperController.querySweeper(deviceSn);
        // Without a known sweeper, the list is requested for an empty model.
        String model = sweeper == null ? "" : sweeper.getModel();
        // Runs when the zip subscribes, on the io thread. It takes whatever state is known by
        // then, or an empty response.
        Observable<VoicePacketResponse> current = Observable.fromCallable(() -> {
            VoicePacketResponse response = SweeperController.getInstance(deviceSn).getVoicePacketResponse();
            return response != null ? response : new VoicePacketResponse();
        });
        Observable<List> packets = LoginApi.getInstance().getVoicePacketList(model)
                .map(Head::getData)
                .map(VoicePacketListMapper.getInstance());
        // zip emits once both sources have emitted, pairing the state with the list. An error from
        // either source goes to the error consumer.
        Observable.zip(current, packets, VoicePacketCombiner.create(this))
                .compose(observeEvent(BaseFragment.Event.DESTROY_VIEW))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(VoicePacketListConsumer.create(this), VoicePacketErrorConsumer.create(this));
    }

    /**
     * Combiner for the zip. It stores the state and passes the list on, turning null into an empty
     * list so the adapter never holds null.
     */
    static Object onPacketsCombined(VoicePacketFragment fragment, VoicePacketResponse response, List packets) {
        fragment.state = response;
        return packets != null ? packets : new ArrayList<>();
    }

    static void onPacketListReceived(VoicePacketFragment fragment, Object packets) {
        fragment.loadingView.showDefault();
        fragment.adapter.setPackets((List<VoicePacketList.Packet>) packets);
        // An empty list shows the empty panel. loadPackets hid the panel before loading, so a full
        // list leaves it hidden.
        if (fragment.adapter.getItemCount() == 0) {
            fragment.exceptionView.showDefaultEmpty();
        }
    }

    static void onPacketError(VoicePacketFragment fragment, Throwable throwable) {
        Logger.error("loadPackets -> throwable=" + throwable);
        fragment.loadingView.showDefault();
        // The retry runs loadPackets again, which hides this panel and sends 21027 again.
        fragment.exceptionView.showLoadFailed(fragment::loadPackets);
    }

    /**
     * Asks the robot to download and use the packet; it reports the progress with 21027.
     */
    private void choosePacket(VoicePacketList.Packet packet) {
        JsonObject data = new JsonObject();
        data.addProperty("voiceId", packet.getId());
        // The packet file itself goes to the robot. The preview uses getUrl, which is a separate
        // clip.
        data.addProperty("url", packet.getPacketUrl());
        sendCommand("21027", data.toString());
    }

    @Override
    public void onSendCmdSuccess(String cmd, ErrorInfo errorInfo, String taskid) {
        super.onSendCmdSuccess(cmd, errorInfo, taskid);
        // Only non-zero errno values are shown. Success has no visible effect here, because
        // progress arrives through stateListener.
        if (errorInfo.getErrno() != 0) {
            ToastUtil.show(getContext(), errorInfo.getErrmsg(), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onSendCmdError(String cmd, Throwable throwable) {
        super.onSendCmdError(cmd, throwable);
        ToastUtil.show(getContext(), R.string.error_network_anomaly, Toast.LENGTH_SHORT);
    }

    /**
     * Any current preview is always stopped first. Tapping the playing row leaves it stopped, and
     * tapping another row starts that one. Example: A is playing; tapping A sets same to true,
     * stops and returns. Tapping B stops A and prepares B.
     */
    private void togglePlay(VoicePacketList.Packet packet) {
        String url = packet.getUrl();
        boolean same = TextUtils.equals(url, playingUrl);
        stopPlaying();
        if (same || TextUtils.isEmpty(url)) {
            return;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(url);
            player.setOnPreparedListener(VoicePacketPreparedListener.create(this, url));
            player.setOnCompletionListener(VoicePacketCompletionListener.create(this, url));
            player.setOnErrorListener(VoicePacketErrorListener.create(this));
            player.prepareAsync();
            // Playback starts in onPrepared once the player is ready, not here.
            playingUrl = url;
        } catch (Exception e) {
            Logger.error("play(url=" + url + ") exception=" + e);
            stopPlaying();
            ToastUtil.show(getContext(), R.string.voice_packet_play_failed, Toast.LENGTH_SHORT);
        }
        // Redraws the rows so play and stop labels follow playingUrl, also after a failed setup.
        adapter.notifyDataSetChanged();
    }

    private void stopPlaying() {
        if (player != null) {
            player.release();
            player = null;
        }
        playingUrl = null;
    }

    static void onPrepared(VoicePacketFragment fragment, String url, MediaPlayer mediaPlayer) {
        // Starts only if this URL is still current. A tap on another row in the meantime has
        // changed playingUrl.
        if (TextUtils.equals(url, fragment.playingUrl)) {
            mediaPlayer.start();
        }
    }

    static void onCompletion(VoicePacketFragment fragment, String url, MediaPlayer mediaPlayer) {
        if (TextUtils.equals(url, fragment.playingUrl)) {
            fragment.stopPlaying();
            fragment.adapter.notifyDataSetChanged();
        }
    }

    static boolean onMediaError(VoicePacketFragment fragment, MediaPlayer mediaPlayer, int what, int extra) {
        Logger.error("onMediaError(what=" + what + ", extra=" + extra + ")");
        fragment.stopPlaying();
        fragment.adapter.notifyDataSetChanged();
        if (fragment.getContext() != null) {
            ToastUtil.show(fragment.getContext(), R.string.voice_packet_play_failed, Toast.LENGTH_SHORT);
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true;
    }

    private class PacketAdapter extends RecyclerView.Adapter<PacketHolder> {
        private List<VoicePacketList.Packet> packets = new ArrayList<>();

        void setPackets(List<VoicePacketList.Packet> packets) {
            this.packets = packets;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public PacketHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PacketHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voice_packet, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PacketHolder holder, int position) {
            VoicePacketList.Packet packet = packets.get(position);
            holder.nameText.setText(packet.getName());
            String status = "";
            // Only the row matching state's voiceId gets status text. Progress 100 or more shows
            // in use; less shows the downloading text with the number, for example 40.
            if (state != null && TextUtils.equals(state.getVoiceId(), packet.getId())) {
                status = state.getProgress() >= 100 ? getString(R.string.voice_packet_in_use)
                        : getString(R.string.voice_packet_downloading, state.getProgress());
            }
            holder.stateText.setText(status);
            holder.playButton.setText(TextUtils.equals(packet.getUrl(), playingUrl) ? R.string.voice_packet_stop : R.string.voice_packet_play);
            // Listeners are set on every bind, so each one holds the packet of the row it is bound
            // to now.
            holder.playButton.setOnClickListener(v -> togglePlay(packet));
            holder.itemView.setOnClickListener(v -> choosePacket(packet));
        }

        @Override
        public int getItemCount() {
            return packets.size();
        }
    }

    private static class PacketHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView stateText;
        final TextView playButton;

        PacketHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.text_name);
            stateText = itemView.findViewById(R.id.text_state);
            playButton = itemView.findViewById(R.id.button_play);
        }
    }
}
