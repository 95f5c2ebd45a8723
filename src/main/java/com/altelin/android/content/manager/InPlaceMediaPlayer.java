/*
 * Shows video in a VideoView inside the in-place holder, playing either a local file or a stream
 * resolved from a youtube.com link. start sends youtube.com links, when a network is reported,
 * through a background task that fetches a JSON feed and takes a stream URL from it; other paths
 * go straight to playVideo. playVideo resolves the path through NCISNew off the UI thread. When
 * the result carries an encryption key, it starts an EncryptedMediaStreamingServer and plays from
 * that server's local http address instead. onPause saves the position that onResume seeks back
 * to, and close stops playback and any server.
 */
package com.altelin.android.content.manager;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import c3.e1.w0.EncContentInfo;
import c3.e1.w0.NCISNew;

import com.altelin.lib.IInPlaceConsumer;
import com.altelin.livepage.utils.Content;
import com.altelin.mediaserver.EncryptedMediaStreamingServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class InPlaceMediaPlayer extends AbstractInplaceContentPlayer {

    private VideoView mVideoView;
    private String TAG = "InPlaceMediaPlayer - ";
    /**
     * Playback position in milliseconds, saved by onPause and restored by onResume; it starts at
     * 0.
     */
    private int currentPosition = 0;
    /**
     * Random token given to the streaming server and repeated as the secure parameter of the
     * playback URL; a new one is made for each encrypted playVideo.
     */
    private String mSecure;
    /**
     * Set only when the resolved content has an encryption key; close stops it.
     */
    private EncryptedMediaStreamingServer server;
    
    public InPlaceMediaPlayer(IInPlaceConsumer controller, Content mContent) {
        super(controller, mContent, Type.MEDIA_PLAYER);
    }

    @Override
    public void initialize() {
        super.initialize();
        mVideoView = new VideoView(mActivity);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        mVideoView.setLayoutParams(params);
        inPlaceHolder.addView(mVideoView);
        inPlaceHolder.setBackgroundColor(Color.BLACK);

        freezeLivePage();
    }

    @Override
    public void onResume() {
        super.onResume();
        mVideoView.seekTo(currentPosition);

    }

    @Override
    public void onPause(){
        Log.d(TAG, "On pause");
        try {
            // Pausing first makes the saved position match where playback stopped; super.onPause
            // runs only after the position is stored.
            mVideoView.pause();
            currentPosition = mVideoView.getCurrentPosition();
        }catch(Exception e){
            e.printStackTrace();
        }
        super.onPause();
    }

    String simpleVideoType1 = "http://www.youtube.com/watch?feature=player_detailpage&v=";
    String simpleVideoType2 = "http://www.youtube.com/watch?v=";
    @Override
    public void start() {
        super.start();
        // Only paths containing youtube.com need the network lookup; every other path is played as
        // given.
        if(filePath.contains("youtube.com")){
            if(!isNetworkAvailable(mActivity)){
                // When no network is reported, the player is closed at once and a toast says why.
                mController.closePlayer();
                Toast.makeText(mActivity, "Please connect to internet", Toast.LENGTH_SHORT).show();
            } else{
                final String videoId = getVideoId(filePath);
                // The feed request runs in doInBackground, off the UI thread. onPostExecute is
                // back on the UI thread, where it either plays the result or closes the player on
                // null.
                new AsyncTask<String, Void, String>() {
                    @Override
                    protected String doInBackground(String... params) {
                        return getRstpLinks(videoId);
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        if(result == null){
                            Toast.makeText(mActivity, "Unable to play content. Please try again", Toast.LENGTH_SHORT).show();
                            mController.closePlayer();
                        } else playVideo(result);
                    }
                }.execute();
            }
        } else playVideo(filePath);

    }

    /**
     * Returns true exactly when getActiveNetworkInfo gives a non-null object.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        if (networkInfo != null)
            return true;
        return false;
    }

    public void playVideo(final String url) {
        AsyncTask<Void,Void,String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String playPath = null;
                try {
                    // The File comes from url, while the relative path comes from
                    // mContent.getPhysicalPath() with mContent.getSrc() removed.
                    EncContentInfo encContentInfo = NCISNew.handleNCISDynamicFilePath(new File(url),
                            mContent.getPhysicalPath().replace(mContent.getSrc(), ""),
                            mContent.isPackage(), mController.getActivity());
                    playPath = encContentInfo.getOfsFilePath();
                    if (encContentInfo.getEncKey() != null) {
                        mSecure = UUID.randomUUID().toString();
                        server = new EncryptedMediaStreamingServer(playPath, encContentInfo.getEncKey());
                        server.setSecure(mSecure);
                        server.start();
                        playPath = "http://" + server.getHost() + ":" + server.getServerPort()
                                + "?secure=" + mSecure;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                return playPath;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (s == null) {
                    Toast.makeText(mActivity, "Unable to play content. Please try again", Toast.LENGTH_SHORT).show();
                    mController.closePlayer();
                    return;
                }
                // A new MediaController on each call supplies the on-screen playback controls for
                // the VideoView.
                MediaController mediaController = new MediaController(mActivity);
                mVideoView.setMediaController(mediaController);
                mVideoView.setVideoPath(s);
                mVideoView.requestFocus();
                mVideoView.start();
            }
        };
        task.execute();
    }

    @Override
    public void close() {
        if(mVideoView != null) {
            mVideoView.stopPlayback();
            // The server is stopped only inside the mVideoView null check, and before super.close
            // runs.
            if (server != null) {
                server.stop();
            }
        }
        super.close();
    }

    /**
     * Keeps the text before the first '&' and then removes a watch?v= prefix, so a watch?v= link
     * followed by &-parameters comes back as the bare id. Text with neither prefix is returned
     * unchanged after the '&' cut.
     */
    private String getVideoId(String weblink) {
        if(weblink.contains("&"))
            weblink = weblink.split("&")[0];
        if (weblink.contains(simpleVideoType1)) {
            weblink = weblink.replace(simpleVideoType1, "");
        } else if (weblink.contains(simpleVideoType2)) {
            weblink = weblink.replace(simpleVideoType2, "");
        }
        return weblink;
    }

    /**
     * Runs on a background thread because it makes a network request. It returns only the third
     * "url" in media$content. The result is null when there are fewer than three entries, or when
     * parsing throws into the catch.
     */
    private String getRstpLinks(String code) {
        String rtsp[] = new String[3];
        String jsonUrl = "http://gdata.youtube.com/feeds/api/videos/" + code + "?alt=json";
        String jsonString = getJsonString(jsonUrl);
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            String entry = jsonObj.getString("entry");

            JSONObject enObj = new JSONObject(entry);
            String media = enObj.getString("media$group");

            JSONObject grObj = new JSONObject(media);
            String content = grObj.getString("media$content");
            JSONObject c = new JSONObject(media);
            JSONArray content1 = grObj
                    .getJSONArray("media$content");

            for (int i = 0; i < Math.min(content1.length(), rtsp.length); i++) {
                JSONObject jobj1 = content1.getJSONObject(i);

                String url = jobj1.getString("url");

                rtsp[i] = url;

            }
            Log.v(TAG, content);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            rtsp[0] = null;
            rtsp[1] = null;
            rtsp[2] = null;
        }
        return rtsp[2];

    }

    /**
     * Returns the response body for status 200, with lines joined without breaks, since readLine
     * drops terminators. Any other status, or an I/O failure, returns the empty string rather than
     * null, which makes new JSONObject in getRstpLinks throw and that method return null.
     */
    public static String getJsonString(String url) {
        Log.e("Request URL", url);
        String jsonString = null;

        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        HttpEntity entity = null;

        try {

            HttpResponse response = client.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();

            if (statusCode == 200) {

                entity = response.getEntity();

                InputStream content = entity.getContent();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(content));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();

            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // entity is still null unless the status was 200, and the resulting
                // NullPointerException is absorbed by the empty catch; the connection manager is
                // shut down in every case.
                entity.consumeContent();
            } catch (Exception e) {
            }
            client.getConnectionManager().shutdown();
        }

        jsonString = builder.toString();

        return jsonString;
    }
}
