package net.mileren.chaino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;

import net.mileren.chaino.network.RequestQueueManager;
import net.mileren.chaino.util.ImageFileUtils;
import net.mileren.chaino.util.Prefs;
import net.mileren.chaino.util.VideoUploadTask;
import net.mileren.chaino.webviews.BaseWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 15 and 16: the share target and the conversation spreader. */
@RunWith(RobolectricTestRunner.class)
public class ShareTargetTest {

    /** What the app told the page (its javascript: loads), in order. */
    static final List<String> scripts = TestSupport.PageScripts.scripts;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SiteStandIn.start();
        TestSupport.signIn("en");
        scripts.clear();
        Robolectric.setupContentProvider(SharedFiles.class, "net.mileren.chaino.test.files");
        Prefs.putString("LastSelectedCategoryId", "12");
    }

    @Test
    public void sharedTextOpensTheSpreaderWithTheTextAndCloseSpreaderJustCloses() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://news.example/a?b=1 c");
        SpreaderActivity_ activity = Robolectric.buildActivity(SpreaderActivity_.class, send).setup().get();
        assertEquals("https://www.webapp.example/spreader?category=12&url=https%3A%2F%2Fnews.example%2Fa%3Fb%3D1%20c",
                shadowOf(activity.webView).getLastLoadedUrl());

        page(activity).getClass().getMethod("closeSpreader", String.class).invoke(page(activity), "");
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sharedImageWaitsForTheStoragePermissionThenGoesUpResizedAndThePageIsTold() throws Exception {
        SpreaderActivity_ activity = share("image/jpeg", image(2000, 1000));
        assertEquals("https://www.webapp.example/spreader?category=12&uploadImageFromApp=true",
                shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(555, shadowOf(activity).getLastRequestedPermission().requestCode);
        finishPage(activity);

        int uploads = uploads().length();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(555, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        JSONObject upload = awaitImageUpload(uploads, 1);
        assertEquals("from_android.jpg", upload.getString("fileName"));
        assertEquals("image/jpeg", upload.getString("type"));
        try (InputStream in = new URL(upload.getString("url")).openStream()) {
            Bitmap uploaded = BitmapFactory.decodeStream(in);
            assertEquals(1280, uploaded.getWidth());
            assertEquals(640, uploaded.getHeight());
        }
        assertEquals("'ImageUploadedInsideApp', '" + upload.getString("url") + "'", told("ImageUploadedInsideApp"));
    }

    @Test
    public void deniedStoragePermissionCancelsTheUploadOnThePage() throws Exception {
        SpreaderActivity_ activity = share("image/jpeg", image(40, 30));
        activity.onRequestPermissionsResult(555, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("javascript: $(document).trigger('CancelImageUploadFromApp');",
                shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void imageUploadIsSentAgainAfterATimeoutOnly() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        int uploads = uploads().length();
        ActivityController<SpreaderActivity_> controller =
                Robolectric.buildActivity(SpreaderActivity_.class, send("image/png", image(40, 30))).setup();
        SpreaderActivity_ activity = controller.get();
        finishPage(activity);
        awaitImageUpload(uploads, 1);

        RequestQueue queue = RequestQueueManager.getInstance(app).getRequestQueue();
        int before = queue.getSequenceNumber();
        activity.uploadRequest.deliverError(new ServerError());
        assertEquals("other errors are not retried", before + 1, queue.getSequenceNumber());

        activity.uploadRequest.deliverError(new TimeoutError());
        awaitImageUpload(uploads + 1, 2);

        // Once the screen is gone its upload is cancelled, and not sent again.
        controller.pause().stop().destroy();
        assertTrue(activity.uploadRequest.isCanceled());
    }

    @Test
    @Config(shadows = OutOfMemoryDecode.class)
    public void aPhotoTooLargeToDecodeGivesNoImage() throws Exception {
        assertNull(ImageFileUtils.loadResizedJpeg(image(40, 30).getPath()));
    }

    @Test
    public void aVideoThatCannotBeReadOrUploadedIsCancelledOnThePage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // No player can read it: the page is told to cancel.
        finishPage(share("video/mp4", temp.newFile("unreadable.mp4")));
        assertTrue(TestSupport.idleUntil(() -> told("CancelImageUploadFromApp") != null, 10000));

        // A file gone before its upload gives no id.
        VideoUploadTask task = new VideoUploadTask() { };
        assertNull(task.execute(new File(temp.getRoot(), "gone.mp4")).get(10, TimeUnit.SECONDS));

        // The upload server refuses it: the page is told to cancel, and of no upload.
        SiteStandIn.start(SiteStandIn.DEFAULT_DATA, "src/test/resources/standin/tus-fails.json");
        scripts.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        finishPage(share("video/mp4", video("refused.mp4")));
        assertTrue(TestSupport.idleUntil(() -> told("CancelImageUploadFromApp") != null, 60000));
        assertNull(told("VideoUploadedInsideApp"));
    }

    @Test
    public void sharedVideoIsCompressedAndUploadedOverTusWithProgress() throws Exception {
        File video = video("clip.mp4");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        SpreaderActivity_ activity = share("video/mp4", video);
        assertEquals("https://www.webapp.example/spreader?category=12&uploadImageFromApp=true",
                shadowOf(activity.webView).getLastLoadedUrl());
        finishPage(activity);
        assertTrue(TestSupport.idleUntil(() -> told("VideoUploadedInsideApp") != null, 120000));

        String id = told("VideoUploadedInsideApp").replaceAll(".*, '(.*)'", "$1");
        JSONObject tus = new JSONObject(SiteStandIn.state()).getJSONObject("tusUploads").getJSONObject(id);
        assertTrue(tus.getBoolean("complete"));
        File compressed = new File(app.getExternalCacheDir(), "clip_compressed.mp4");
        assertEquals(compressed.length(), tus.getLong("length"));
        List<Integer> progress = new ArrayList<>();
        for (String s : scripts) {
            if (s.contains("UploadProgressFromApp")) progress.add(Integer.valueOf(s.replaceAll("\\D", "")));
        }
        assertTrue(progress.toString(), progress.contains(50) && progress.get(progress.size() - 1) == 100);
    }

    @Test
    public void conversationSpreaderOpensTheGivenUrlAndItsResultShowsInTheRunningHome() throws Exception {
        ActivityController<HomeActivity_> controller = Robolectric.buildActivity(HomeActivity_.class,
                HomeTest.intent().setGoToConversations(true).get()).setup();
        HomeActivity_ home = controller.get();
        BaseWebView list = home.conversationsFragment.getWebView();
        String url = "https://www.webapp.example/spreader?conversation=7";
        assertTrue(shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list, url));
        ConversationSpreaderActivity_ activity = Robolectric.buildActivity(ConversationSpreaderActivity_.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(url, shadowOf(activity.webView).getLastLoadedUrl());

        String conversation = "https://www.app.example/conversation/7";
        page(activity).getClass().getMethod("closeSpreader", String.class).invoke(page(activity), conversation);
        assertTrue(activity.isFinishing());
        // HomeActivity_ is singleTask: the running home gets the intent.
        controller.newIntent(shadowOf(activity).getNextStartedActivity());
        BaseWebView webView = home.conversationsFragment.getWebView();
        assertEquals(conversation, shadowOf(webView).getLastLoadedUrl());
        home.onBackPressed();
        assertEquals("https://www.app.example/conversation", shadowOf(webView).getLastLoadedUrl());
    }

    // ------------------------------------------------------------------------------------------

    private static Intent send(String type, File file) {
        return new Intent(Intent.ACTION_SEND).setType(type)
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://net.mileren.chaino.test.files" + file.getPath()));
    }

    private static SpreaderActivity_ share(String type, File file) {
        return Robolectric.buildActivity(SpreaderActivity_.class, send(type, file)).setup().get();
    }

    /** A one-second video that ffmpeg makes. */
    private File video(String name) throws Exception {
        File video = new File(temp.getRoot(), name);
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-nostdin", "-loglevel", "error", "-f", "lavfi",
                "-i", "testsrc=duration=1:size=64x64:rate=10", "-pix_fmt", "yuv420p", video.getPath())
                .inheritIO().start();
        assertTrue(ffmpeg.waitFor(60, TimeUnit.SECONDS) && ffmpeg.exitValue() == 0);
        return video;
    }

    private static Object page(ModalWebViewActivity activity) {
        return shadowOf(activity.webView).getJavascriptInterface("AndroidApp");
    }

    /** The web engine's part: the spreader page has loaded. */
    private static void finishPage(ModalWebViewActivity activity) {
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, activity.url);
    }

    private File image(int width, int height) throws Exception {
        File file = temp.newFile("photo" + width + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static JSONArray uploads() throws Exception {
        return new JSONObject(SiteStandIn.state()).getJSONArray("fileUploads");
    }

    /** Waits for one more image at the stand-in and for the page to have been told that many times. */
    private static JSONObject awaitImageUpload(int before, int told) throws Exception {
        assertTrue(TestSupport.idleUntil(() -> uploads().length() > before
                && count("ImageUploadedInsideApp") == told, 30000));
        return uploads().getJSONObject(uploads().length() - 1);
    }

    private static int count(String event) {
        int n = 0;
        for (String s : scripts) if (s.contains(event)) n++;
        return n;
    }

    /** The arguments of the last page event of that name, JavaScript escapes undone; null if none. */
    private static String told(String event) {
        String told = null;
        for (String s : scripts) if (s.contains("'" + event + "'")) told = s.replaceAll(".*trigger\\((.*)\\);", "$1");
        if (told == null) return null;
        Matcher m = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(told);
        StringBuffer plain = new StringBuffer();
        while (m.find()) m.appendReplacement(plain, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        return m.appendTail(plain).toString();
    }

    /**
     * Decoding a photo runs out of memory, as a large one can; its size still reads, and as on
     * Android reading the size alone gives no bitmap.
     */
    @Implements(BitmapFactory.class)
    public static class OutOfMemoryDecode extends ShadowBitmapFactory {
        @Implementation
        protected static Bitmap decodeFile(String path, BitmapFactory.Options options) {
            if (!options.inJustDecodeBounds) throw new OutOfMemoryError();
            ShadowBitmapFactory.decodeFile(path, options);
            return null;
        }
    }

    /** The sharing app's files, as a media provider shows them: their path and display name. */
    public static class SharedFiles extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getPath(), uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
