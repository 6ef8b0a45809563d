package com.brivirio.run;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/**
 * 폰 역할: Robolectric 위에서 앱을 띄우고 (액티비티 스택, 결과 전달, 미디어, 외부 저장소),
 * 탭을 흉내내고, 화면의 글과 그림을 남긴다. README 의 실행 (mvn -Prun test -Dtaps=...) 과 테스트가 함께 쓴다.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Phone
{
    public static final int SOUND_MS = 2000;     // 등록된 모든 소리의 길이

    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private final List<Integer> mRequests = new ArrayList<>();
    private final List<Activity> mCallers = new ArrayList<>();    // 각 액티비티를 띄운 (결과를 받을) 액티비티
    private final List<String> mToasts = new ArrayList<>();
    public final List<Intent> mExternal = new ArrayList<>();   // 앱 밖으로 나간 인텐트 (브라우저, 마켓...)

    private static final AtomicInteger sTasks = new AtomicInteger();   // 돌고 있는 AsyncTask 수

    public Phone()
    {
        // 백그라운드 작업 (다운로드, DelayTask) 은 평소처럼 순서대로 돌리되, 끝날 때까지 화면이 멈춘 것으로 보지 않는다
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // Counted before it is queued, so settle never sees zero tasks while this one waits in
            // the serial queue.
            sTasks.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                // Decremented in finally, so a task that throws does not keep settle from ever
                // seeing the screen as still.
                try { task.run(); } finally { sTasks.decrementAndGet(); }
            });
        });
        // 폰의 소리: 모든 데이터 소스를 SOUND_MS 길이로 재생한다
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
    }

    @Test
    public void run() throws Exception
    {
        String strLink = System.getProperty("link", "");
        // An empty -Dlink opens the launcher MainActivity; otherwise link() has already set the
        // component, so getComponent below is non-null.
        Intent intent = strLink.isEmpty() ? new Intent(RuntimeEnvironment.getApplication(), MainActivity.class) : link(strLink);
        System.out.println("> " + intent.getComponent().getClassName());
        start(intent);
        show(0);
        String strTaps = System.getProperty("taps", "");
        int n = 1;
        // Empty steps from ",," or a trailing comma are skipped; screens are numbered from 1
        // because 0 is the first screen.
        for(String step : strTaps.split(","))
        {
            if(step.trim().isEmpty()) continue;
            System.out.println("> " + step.trim());
            tap(step.trim());
            show(n++);
        }
    }

    //---------------------------------------------------------------------------
    // 액티비티 스택
    //---------------------------------------------------------------------------
    public Activity start(Intent intent)
    {
        open(intent);
        settle();
        return top();
    }

    /** 따라간 링크 (-Dlink): 안드로이드처럼 매니페스트에서 이 링크에 답하는 액티비티를 찾는다 */
    public Intent link(String strUri)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUri)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if(info == null) throw new IllegalStateException("no activity answers " + strUri);
        return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /** 띄우기만 한다 (화면이 멈출 때까지 돌리지 않는다) */
    public Activity open(Intent intent)
    {
        launch(intent, -1, null);
        return top();
    }

    public Activity top()
    {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int nRequest, Activity caller)
    {
        // Implicit intents and classes not on this classpath leave the app: they are recorded, and
        // the stack is untouched.
        if(intent.getComponent() == null) { mExternal.add(intent); return; }
        Class<? extends Activity> cls;
        try { cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()); }
        catch(ClassNotFoundException e) { mExternal.add(intent); return; }
        // The current top is paused and stopped before the new activity is set up, as on a device.
        if(!mStack.isEmpty()) mStack.get(mStack.size() - 1).pause().stop();
        mStack.add(Robolectric.buildActivity(cls, intent).setup());
        // mStack, mRequests and mCallers are parallel: the same index describes one activity, so
        // they are always added and removed together.
        mRequests.add(nRequest);
        mCallers.add(caller);
    }

    /** 새로 시작된 액티비티와 끝난 액티비티를 처리한다. 변화가 있었으면 true */
    private boolean moveStack()
    {
        Activity top = top();
        if(top == null) return false;
        ShadowActivity shadow = shadowOf(top);
        // 그새 뜬 것들은 (마지막 것부터 나오니) 띄운 순서대로 맨 위에 올린다. 아래 액티비티가 띄운 것도 안드로이드처럼 위에
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        List<Activity> callers = new ArrayList<>();
        // Each caller() call clears one mStartedActivity flag, so callers are resolved in the same
        // newest-first order the intents come out.
        for(ShadowActivity.IntentForResult next; (next = shadow.getNextStartedActivityForResult()) != null; )
        {
            started.add(0, next);
            callers.add(0, caller(next.requestCode));
        }
        for(int i = 0; i < started.size(); i++) launch(started.get(i).intent, started.get(i).requestCode, callers.get(i));
        // Newly started activities are handled first; finishing is checked on the next pass.
        if(!started.isEmpty()) return true;
        // Walks downward from just below the top, so removing an entry does not shift the ones
        // still to be visited.
        for(int i = mStack.size() - 2; i >= 0; i--)
            if(mStack.get(i).get().isFinishing())
            {
                mStack.remove(i).destroy();
                mRequests.remove(i);
                mCallers.remove(i);
            }
        if(!top.isFinishing()) return false;

        ActivityController<? extends Activity> done = mStack.remove(mStack.size() - 1);
        int nRequest = mRequests.remove(mRequests.size() - 1);
        Activity from = mCallers.remove(mCallers.size() - 1);
        done.pause().stop().destroy();
        if(!mStack.isEmpty())
        {
            ActivityController<? extends Activity> caller = mStack.get(mStack.size() - 1);
            caller.restart();
            // A request of -1 (from open) gets no result, and neither does a caller that is
            // already finishing.
            if(nRequest >= 0 && !from.isFinishing())
                shadowOf(from).receiveResult(done.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
            caller.resume();
        }
        return true;
    }

    /** 결과를 받을 액티비티: startActivityForResult 를 부른 (mStartedActivity 가 선) 맨 위 액티비티 */
    private Activity caller(int nRequest)
    {
        // A request below 0 skips the search and falls back to the top activity.
        for(int i = mStack.size() - 1; nRequest >= 0 && i >= 0; i--)
        {
            Activity activity = mStack.get(i).get();
            if(ReflectionHelpers.<Boolean>getField(activity, "mStartedActivity"))
            {
                // Cleared so the next request in the same batch matches a different activity.
                ReflectionHelpers.setField(activity, "mStartedActivity", false);
                return activity;
            }
        }
        return top();
    }

    /** 루퍼, 시계, 백그라운드 작업, 서버 응답을 화면이 멈출 때까지 돌린다 (시계 30 초, 실제 20 초 이내) */
    public void settle()
    {
        long lEnd = System.currentTimeMillis() + 20000;
        String strLast = "";
        int nSame = 0;
        // Stops after 300 rounds of 100 ms (30 s of clock), 20 s of real time, or 25 still rounds
        // in a row (2.5 s of clock with unchanged text and no tasks running).
        for(int i = 0; i < 300 && System.currentTimeMillis() < lEnd && nSame < 25; i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            while(moveStack()) shadowOf(Looper.getMainLooper()).idle();
            // Real sleep lets background threads, such as server responses, make progress.
            try { Thread.sleep(20); } catch(InterruptedException e) { }
            String strNow = texts();
            // Any text change or running task resets the still count to 0.
            nSame = strNow.equals(strLast) && sTasks.get() == 0 ? nSame + 1 : 0;
            strLast = strNow;
        }
    }

    /** 시계를 ms 만큼 (화면이 멈추지 않아도) 돌린다 */
    public void pass(int ms)
    {
        // Whole 100 ms steps only: pass(250) advances the clock by 200 ms.
        for(int i = 0; i < ms / 100; i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            while(moveStack()) shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch(InterruptedException e) { }
        }
    }

    //---------------------------------------------------------------------------
    // 탭
    //---------------------------------------------------------------------------
    public Dialog dialog()
    {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private List<View> roots()
    {
        List<View> list = new ArrayList<>();
        // The dialog comes first, so find() prefers its views over the activity beneath.
        if(dialog() != null) list.add(dialog().getWindow().getDecorView());
        if(top() != null) list.add(top().getWindow().getDecorView());
        return list;
    }

    /** id 이름이나 보이는 글로 뷰를 찾는다 (보이는 다이얼로그 먼저, 그다음 맨 위 액티비티) */
    public View find(String name)
    {
        // getIdentifier gives 0 for an unknown name; then only a text search is done.
        int nId = top().getResources().getIdentifier(name, "id", top().getPackageName());
        for(View root : roots())
        {
            View v = nId != 0 ? root.findViewById(nId) : null;
            // An id that exists but is hidden falls back to a text match in the same root.
            if(v == null || !v.isShown()) v = findText(root, name);
            if(v != null) return v;
        }
        return null;
    }

    private View findText(View v, String strText)
    {
        if(!v.isShown()) return null;
        // Width 0 means not laid out, so such text is not counted as visible.
        if(v instanceof TextView && v.getWidth() > 0 && strText.equals(((TextView) v).getText().toString())) return v;
        if(v instanceof ViewGroup)
            for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            {
                View found = findText(((ViewGroup) v).getChildAt(i), strText);
                if(found != null) return found;
            }
        return null;
    }

    /** id, 글, id#n (목록의 n 번째 줄), id=글 (입력), link=url (웹뷰의 링크), back */
    public void tap(String step)
    {
        // "link=" is checked before "=", so a URL containing '=' is not taken as text input.
        if(step.equals("back"))
        {
            if(dialog() != null) dialog().onBackPressed();
            else top().onBackPressed();
        }
        else if(step.startsWith("link="))
        {
            WebView web = (WebView) findType(top().getWindow().getDecorView(), WebView.class);
            String strUrl = step.substring(5);
            // If the client does not take the URL, it is loaded in the WebView, as a real link
            // click would.
            if(!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, strUrl)) web.loadUrl(strUrl);
        }
        else if(step.contains("="))
            ((EditText) need(step.substring(0, step.indexOf('=')))).setText(step.substring(step.indexOf('=') + 1));
        else if(step.contains("#"))
            row(need(step.substring(0, step.indexOf('#'))), Integer.parseInt(step.substring(step.indexOf('#') + 1)));
        else
        {
            View v = need(step);
            // 제 클릭이 없는 뷰는 그 자리의 손가락처럼 안쪽의 클릭 가능한 첫 뷰를, 없으면 바로 아래 겹친 뷰 (그림 버튼 위의 글) 를 누른다
            View inner = findType(v, null);
            // The overlapping sibling is tried only when v has no clickable child and is not
            // clickable itself.
            if(inner == null && !v.isClickable()) inner = under(v);
            if(inner != null) v = inner;
            while(!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            v.performClick();
        }
        settle();
    }

    /** v 의 가운데를 덮는, 클릭이 있는 형제 뷰 */
    private View under(View v)
    {
        if(!(v.getParent() instanceof ViewGroup)) return null;
        ViewGroup parent = (ViewGroup) v.getParent();
        // Centre in parent coordinates, which siblings share; bounds are half-open, left/top
        // inclusive and right/bottom exclusive.
        int nX = (v.getLeft() + v.getRight()) / 2, nY = (v.getTop() + v.getBottom()) / 2;
        for(int i = 0; i < parent.getChildCount(); i++)
        {
            View sibling = parent.getChildAt(i);
            if(sibling != v && sibling.isShown() && sibling.hasOnClickListeners()
                    && sibling.getLeft() <= nX && nX < sibling.getRight() && sibling.getTop() <= nY && nY < sibling.getBottom())
                return sibling;
        }
        return null;
    }

    private View need(String name)
    {
        View v = find(name);
        if(v == null) throw new IllegalStateException("no view '" + name + "' on " + top().getClass().getSimpleName());
        return v;
    }

    private void row(View list, int n)
    {
        if(list instanceof AdapterView)
        {
            AdapterView<?> av = (AdapterView<?>) list;
            // An AdapterView needs no layout: getView builds the row for position n directly.
            av.performItemClick(av.getAdapter().getView(n, null, av), n, av.getItemIdAtPosition(n));
            return;
        }
        RecyclerView rv = (RecyclerView) list;
        // Scroll, idle, then measure and lay out at the current size so a view holder for n is
        // bound; otherwise findViewHolderForAdapterPosition gives null.
        rv.scrollToPosition(n);
        shadowOf(Looper.getMainLooper()).idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        View item = rv.findViewHolderForAdapterPosition(n).itemView;
        View click = findType(item, null);
        (click != null ? click : item).performClick();
    }

    /** cls 형의 (cls 가 null 이면 클릭 가능한) 첫 뷰 */
    private View findType(View v, Class<?> cls)
    {
        // With no class given, the test is hasOnClickListeners, not isClickable.
        if(cls != null ? cls.isInstance(v) : v.hasOnClickListeners()) return v;
        if(v instanceof ViewGroup)
            for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            {
                View found = findType(((ViewGroup) v).getChildAt(i), cls);
                if(found != null) return found;
            }
        return null;
    }

    //---------------------------------------------------------------------------
    // 화면
    //---------------------------------------------------------------------------
    /** 맨 위 액티비티와 보이는 다이얼로그의 보이는 글 전부 */
    public String texts()
    {
        StringBuilder sb = new StringBuilder();
        for(View root : roots()) collect(root, sb);
        return sb.toString();
    }

    private void collect(View v, StringBuilder sb)
    {
        if(!v.isShown()) return;
        if(v instanceof TextView && v.getWidth() > 0 && ((TextView) v).getText().length() > 0)
            sb.append(((TextView) v).getText()).append('\n');
        if(v instanceof WebView && shadowOf((WebView) v).getLastLoadedUrl() != null)
            sb.append(shadowOf((WebView) v).getLastLoadedUrl()).append('\n');     // 웹뷰는 그리지 않으니, 연 주소
        // A determinate bar is written as "(progress/max)", e.g. "(40/100)".
        if(v instanceof ProgressBar && !((ProgressBar) v).isIndeterminate())
            sb.append("(").append(((ProgressBar) v).getProgress()).append("/").append(((ProgressBar) v).getMax()).append(")\n");
        if(v instanceof ViewGroup)
            for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), sb);
    }

    /** 화면을 출력하고 target/screens/NN.png 로 저장한다 */
    public void show(int n) throws Exception
    {
        // Two-digit number: screen 3 prints "03" and is saved as 03.png.
        System.out.println("== " + String.format("%02d ", n) + (top() == null ? "(앱 종료)" : top().getClass().getName()));
        if(top() == null) return;
        for(String line : texts().split("\n"))
            if(!line.isEmpty()) System.out.println("  " + line);
        String strToast = ShadowToast.getTextOfLatestToast();
        // The latest toast text stays the same until a new toast appears, so it is printed only
        // when it differs from the last one printed.
        if(strToast != null && (mToasts.isEmpty() || !strToast.equals(mToasts.get(mToasts.size() - 1))))
        {
            mToasts.add(strToast);
            System.out.println("  (toast) " + strToast);
        }
        View decor = top().getWindow().getDecorView();
        // A decor view with no width has not been laid out, and a 0-width bitmap cannot be
        // created, so no picture is saved.
        if(decor.getWidth() == 0) return;
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        decor.draw(canvas);
        // The dialog is drawn over the activity on the same canvas, giving one picture.
        if(dialog() != null) dialog().getWindow().getDecorView().draw(canvas);
        File dir = new File("target/screens");
        dir.mkdirs();
        try(FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d.png", n))))
        {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
