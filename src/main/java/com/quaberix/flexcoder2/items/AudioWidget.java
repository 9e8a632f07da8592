/*
 * A page widget that plays audio from a local file or a URI, records from the microphone into a
 * cache file, and reports progress as widget events. The source comes from XML properties,
 * setProperty or a data row. A value starting with the prefix "[*!" names a local file and sets
 * audioFile, which takes precedence over sourceUri in startPlayback and in the URL property. One
 * MediaPlayer is held at a time: startPlayback releases the previous one, and stopPlayback or
 * onCompletion release the current one. Recording runs startRecording then stopRecording, and
 * toJson then reads the recorded or chosen file back as Base64 content.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.datasource.Row;

import java.io.File;
import java.io.IOException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class AudioWidget extends WidgetBase implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, com.quaberix.flexcoder2.interfaces.ActivityCallback {

    /**
     * Local file set by setPath from a prefixed path or by stopRecording; while it is null,
     * playback and the URL property use sourceUri.
     */
    public File audioFile;
    /**
     * Duration in milliseconds captured when a local file is prepared; the duration property falls
     * back to it when no player exists.
     */
    public long durationMillis;
    static int instanceCount = 0;
    /**
     * Current player; it is null before the first startPlayback and after releasePlayer succeeds.
     */
    MediaPlayer mediaPlayer = null;
    /**
     * Action told onSuccess or onError when a recording requested through the activity returns.
     */
    public com.quaberix.flexcoder2.actions.AudioRecordAction recordAction;
    private MediaRecorder recorder = null;
    private String recordingPath = null;
    /**
     * Full output path of the current recording: the cache records directory plus a generated name
     * ending in .3gp.
     */
    private String recordingFile = null;
    /**
     * Position in milliseconds saved by pausePlayback and restored by resumePlayback.
     */
    private int pausePosition = 0;
    private boolean paused = false;
    private boolean recording = false;
    /**
     * sourceUri and path hold resolved values, while sourceSetting and pathSetting keep the raw
     * property text so setDataRow can resolve bindings again for each row.
     */
    public String sourceUri = null;
    public String sourceSetting = null;
    public String path = null;
    public String pathSetting = null;

    public AudioWidget(Context context, PageView parent, int newId) {
        super(context, parent, newId);
        type = TYPE_AUDIO;
    }

    /**
     * Stores the path and derives audioFile from it. Only a value starting with "[*!" yields a
     * file, built from the rest of the string: "[*!/x/a.3gp" gives /x/a.3gp. A plain URI string or
     * null clears audioFile.
     */
    private void setPath(String s) {
        path = s;

        if (s != null && s.startsWith("[*!")) {
            audioFile = new File(s.substring(3));
        } else {
            audioFile = null;
        }
    }

    /**
     * Registers the file in the cache under its prefixed path and returns that key. A path without
     * a local file is returned as it is.
     */
    private String registerCachedPath() {
        if (path != null && !path.equals("") && audioFile != null) {
            com.quaberix.flexcoder2.managers.CacheManager.getInstance().put("[*!" + audioFile.getAbsolutePath(), audioFile.getAbsolutePath());
            // Rewriting path with the prefix makes later reads return the same key that was used
            // for the cache entry.
            path = "[*!" + audioFile.getAbsolutePath();
        }
        return path;
    }

    /**
     * Stops and releases the player, then clears the field. Any exception is swallowed, including
     * the one from a null player, and if stop or release throws, the field keeps its value.
     */
    private void releasePlayer() {
        try {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (Exception e) {
        }
    }

    /**
     * Builds five uppercase letters A to Z, then a hyphen, then the current time in milliseconds.
     * Math.random() * 26 truncates to 0..25, and adding 65 gives character codes 65..90.
     */
    private static String randomFileName() {
        String letters = "";
        long randomNumber = System.currentTimeMillis();
        for (int i = 0; i < 5; i++) {
            int rand = (int) (Math.random() * 26) + 65;
            letters += (char) rand;
        }
        return letters + "-" + randomNumber;
    }

    /**
     * Handles audio keys only when the base class returns null. URL prefers the local file path
     * over sourceUri. Position and duration are whole seconds by integer division, so 125400 ms
     * gives "125". Position is null without a player, while duration then uses durationMillis.
     * DATA registers the file in the cache and returns the prefixed key.
     */
    @Override
    public final String getProperty(String key) {
        String value = super.getProperty(key);

        if (value == null) {
            if (key.compareTo(KEY_URL) == 0) {
                if (audioFile != null) {
                    value = audioFile.getAbsolutePath();
                } else {
                    value = sourceUri;
                }
            } else if (key.compareTo(KEY_CURRENT_POSITION) == 0) {
                if (mediaPlayer != null) {
                    value = "" + (mediaPlayer.getCurrentPosition() / 1000);
                }
            } else if (key.compareTo(KEY_DURATION) == 0) {
                if (mediaPlayer != null) {
                    value = "" + Math.round((mediaPlayer.getDuration() / 1000));
                } else {
                    value = "" + Math.round((durationMillis / 1000));
                }
            } else if (key.compareTo(KEY_DATA) == 0) {
                value = registerCachedPath();
            }
        }
        return value;
    }

    /**
     * Contact results are ignored by this widget.
     */
    @Override
    public void onContactPicked(Uri u) {

    }

    /**
     * Stores the trigger, then asks the activity to record. The outcome arrives in onAudioPicked
     * or onPickCancelled.
     */
    public final void requestRecording(com.quaberix.flexcoder2.actions.AudioRecordAction action) {
        this.recordAction = action;
        DynamicActivity.activityInstance.requestAudioRecord(this);
    }

    /**
     * A null row is ignored entirely. Otherwise each non-empty raw setting is resolved against the
     * row, so the widget can point at a different file or URI per row. An empty setting leaves the
     * current value.
     */
    @Override
    public final void setDataRow(Row row) {
        if (row == null) return;
        super.setDataRow(row);

        if (pathSetting != null && !pathSetting.equals("")) {
            setPath(resolveBindings(row, pathSetting));
        }

        if (sourceSetting != null && !sourceSetting.equals("")) {
            sourceUri = resolveBindings(row, sourceSetting);
        }
    }

    @Override
    public void onFileSelected(File f, boolean deleteOnExit) {

    }

    /**
     * Each PROPERTY child goes to the base class first. URL and DATA then also set both the
     * resolved value and the raw setting that setDataRow uses later.
     */
    @Override
    public final void readPropertyNode(Node item) {
        NodeList list = item.getChildNodes();

        for (int i = 0; i < list.getLength(); i++) {
            Node l = list.item(i);

            if (l.getNodeName().compareTo("PROPERTY") == 0) {
                // Name and Value attributes are required; a PROPERTY lacking either throws a
                // NullPointerException here.
                String key = l.getAttributes().getNamedItem("Name").getNodeValue();
                String value = l.getAttributes().getNamedItem("Value").getNodeValue();
                super.readPropertyNode(l);

                if (key.compareTo(KEY_URL) == 0) {
                    sourceUri = value;
                    sourceSetting = value;
                } else if (key.compareTo(KEY_DATA) == 0) {
                    setPath(value);
                    pathSetting = value;
                }
            }
        }
    }

    /**
     * URL and DATA set only the resolved value, not sourceSetting or pathSetting, so a later
     * setDataRow with a non-empty setting replaces what was set here.
     */
    @Override
    public final boolean setProperty(String key, String value) {
        if (!super.setProperty(key, value)) {
            if (key.compareTo(KEY_URL) == 0) {
                sourceUri = value;
                return true;
            } else if (key.compareTo(KEY_DATA) == 0) {
                setPath(value);
                return true;
            }
        }
        return false;
    }

    /**
     * Records microphone audio as 3GPP with AMR-NB into a new file under the external cache's
     * audios/records directory, creating that directory if needed. recording becomes true only
     * after prepare and start succeed, so an IOException leaves it false. Calling this while
     * already recording fires onError instead.
     */
    public final void startRecording() {
        if (!recording) {
            recordingFile = getContext().getExternalCacheDir() + File.separator + "audios"
                    + File.separator + "records" + File.separator;

            File dir = new File(recordingFile);

            if (!dir.exists()) {
                dir.mkdirs();
            }
            recordingFile += randomFileName() + ".3gp";

            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setOutputFile(recordingFile);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            try {
                recorder.prepare();
                recorder.start();
                recording = true;
            } catch (IOException e) {

            }

        } else {
            fireEvent(EventList.onError);
        }
    }

    /**
     * Stores the chosen audio's real path with the local-file prefix so audioFile is set, then
     * reports success to the stored action. A null URI changes nothing and fires no event.
     */
    @Override
    public void onAudioPicked(Uri u) {
        if (u != null) {
            String realPath = com.quaberix.flexcoder2.managers.AppUtils.getRealPathFromUri(u);
            setPath("[*!" + realPath);
            if (recordAction != null) {
                recordAction.fireEvent(EventList.onSuccess);
            }
        }

    }

    /**
     * Reports the cancelled request to the stored action as onError.
     */
    @Override
    public void onPickCancelled() {
        if (recordAction != null) {
            recordAction.fireEvent(EventList.onError);
        }

    }

    @Override
    public void onVideoPicked(Uri u) {

    }

    /**
     * Saves the position before pausing so resumePlayback can seek back. paused is set even when
     * the player was not playing. onPause fires in every case, including when mediaPlayer is null
     * and the call throws.
     */
    public final void pausePlayback() {
        try {
            if (mediaPlayer.isPlaying()) {
                pausePosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.pause();
            }
            paused = true;
        } catch (Exception e) {
        }
        fireEvent(EventList.onPause);
    }

    /**
     * Needs a prior successful startRecording, or recorder is null. path is stored without the
     * prefix; registerCachedPath adds it.
     */
    public final void stopRecording() {
        // Setting audioFile makes the recording the source for startPlayback and for toJson.
        audioFile = new File(recordingFile);
        path = audioFile.getAbsolutePath();
        recorder.stop();
        recorder.release();
        recording = false;
        recorder = null;
    }

    /**
     * Uses the cache key with its prefix stripped as a file path, then encodes the file's bytes as
     * Base64 text under "content"; the name is always "audio.mp3". A null path or any read or
     * encode failure leaves content as an empty string.
     */
    @Override
    public final com.google.gson.JsonObject toJson() {
        String filepath = registerCachedPath();
        String base = "";
        if (filepath != null) {
            if (filepath.startsWith("[*!")) {
                filepath = filepath.substring(3);
            }
            try {
                File imageFile = new File(filepath);
                byte[] docContent = com.quaberix.flexcoder2.managers.AppUtils.readFileBytes(imageFile);
                byte[] encoded = com.quaberix.flexcoder2.datasource.Base64.encode(docContent);
                base = new String(encoded);
            } catch (Exception e) {
            }
        }
        com.google.gson.JsonObject json = new com.google.gson.JsonObject();
        json.addProperty("name", "audio.mp3");
        json.addProperty("content", base);

        return json;
    }

    /**
     * A local file is prepared synchronously, and its duration is stored before start; one that
     * cannot be opened fires onError. A URI is prepared asynchronously through MediaPreparedListener.
     */
    public final void startPlayback() {
        // Any previous player is stopped and released first, so only one player holds audio
        // resources.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        if (audioFile != null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
            try {
                mediaPlayer.setDataSource(audioFile.getAbsolutePath());
                mediaPlayer.prepare();
                durationMillis = mediaPlayer.getDuration();
                mediaPlayer.start();
            } catch (IOException e) {
                fireEvent(EventList.onError);
                return;
            }

            // onStart fires here only for a local file; on the URI branch this method fires no
            // onStart.
            fireEvent(EventList.onStart);
        } else {
            final String finalUri = sourceUri;

            mediaPlayer = new MediaPlayer();

            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(new MediaPreparedListener(this));

            try {
                // An IOException on the URI branch is swallowed and fires no event.
                mediaPlayer.setDataSource(finalUri);
                mediaPlayer.prepareAsync(); // prepare async to not block main thread
            } catch (IOException e) {

            }
        }
    }

    /**
     * Releases the player and fires onStop even when nothing was playing.
     */
    public final void stopPlayback() {
        releasePlayer();
        fireEvent(EventList.onStop);
    }

    /**
     * Seeks to the saved position and restarts only after pausePlayback has run, then resets
     * pausePosition to 0 and clears paused. onResume fires regardless of the outcome.
     */
    public final void resumePlayback() {
        try {
            if (paused) {
                mediaPlayer.seekTo(pausePosition);
                mediaPlayer.start();
                pausePosition = 0;
                paused = false;
            }
        } catch (Exception e) {
        }
        fireEvent(EventList.onResume);
    }

    /**
     * Releasing the player here means the position property returns null, and duration falls back
     * to durationMillis, until the next startPlayback.
     */
    @Override
    public final void onCompletion(MediaPlayer player) {
        releasePlayer();
        fireEvent(EventList.onFinish);
    }

    /**
     * Returning false tells MediaPlayer the error was not handled, so it also calls onCompletion,
     * which releases the player and fires onFinish after onError.
     */
    @Override
    public final boolean onError(MediaPlayer player, int a, int b) {
        fireEvent(EventList.onError);

        return false;
    }

}
