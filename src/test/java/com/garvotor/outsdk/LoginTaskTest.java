/*
 * Robolectric tests of LoginTask's login and authorize flows, run against a sign-in stub started
 * before each test. Each test builds a task from an intent of app extras plus the user alice,
 * hands it a Result collector as the callback, and polls that collector until a success or error
 * string arrives. Authorize depends on the same task having logged in first. One test drives
 * LoginRequestCallback directly with no answer.
 */
package com.garvotor.outsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.garvotor.outsdk.stub.SignInServerStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoginTaskTest {
    private Context context;

    /** 记录 LoginCallback 得到的结果 */
    static final class Result implements LoginCallback {
        /**
         * Volatile because the callback may set these off the test thread while await reads them
         * in its loop.
         */
        volatile String success;
        volatile String error;

        @Override
        public void onSuccess(String result) {
            success = result;
        }

        @Override
        public void onError(String errorMessage) {
            error = errorMessage;
        }

        /** 等待任务结束，并让主线程执行 onPostExecute */
        Result await() throws InterruptedException {
            // Polls at most 500 times at 20 ms, about ten seconds in all; on timeout both fields
            // stay null, so the caller's asserts fail.
            for (int i = 0; i < 500 && success == null && error == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        SignInServerStub.start();
        context = RuntimeEnvironment.getApplication();
        // Saves any pending states, then clears the stored state text so each test starts with no
        // counts.
        StateParamStore.getInstance().saveStates(context);
        StateStorage.writeStateInfo(context, "");
    }

    private LoginTask newTask(String password) {
        Intent intent = new Intent().putExtra("app_key", "app123").putExtra("insdk_version", "1.0")
                .putExtra("app_channel", "test").putExtra("app_imei", "860000000000001");
        LoginTask task = new LoginTask(context, intent);
        task.setUsername("alice");
        task.setPassword(password);
        return task;
    }

    @Test
    public void loginSucceeds() throws Exception {
        Result result = new Result();
        newTask("secret").login(result);
        result.await();
        assertNull(result.error);
        // The response text is passed as the assert message, so a failure shows what the stub
        // returned.
        assertTrue(result.success, result.success.contains("\"errno\":0"));
    }

    @Test
    public void loginSendsUsernameWithPlusAndAmpersandIntact() throws Exception {
        LoginTask task = newTask("secret");
        task.setUsername("tom+jerry&co");
        Result result = new Result();
        task.login(result);
        result.await();
        // Expects the username echoed back unchanged, so the plus and ampersand must survive the
        // request.
        assertTrue(result.success, result.success.contains("\"username\":\"tom+jerry&co\""));
    }

    @Test
    public void loginWithEmptyPasswordIsRefused() throws Exception {
        Result result = new Result();
        newTask("").login(result);
        result.await();
        assertNull(result.success);
        assertEquals("用户名或密码为空", result.error);
    }

    @Test
    public void authorizeAfterLoginGivesCodeAndCountsStates() throws Exception {
        LoginTask task = newTask("secret");
        Result login = new Result();
        task.login(login);
        assertTrue(login.await().success != null);

        // The login type is set through a static setter before authorize is called.
        LoginTask.setLoginType("3");
        Result authorize = new Result();
        task.authorize(authorize);
        authorize.await();
        assertNull(authorize.error);
        // The code is expected to begin with the app_key extra, app123, followed by a dash.
        assertTrue(authorize.success, authorize.success.startsWith("app123-"));

        // Saving flushes the counts gathered during login and authorize; two entries, each counted
        // once, are expected.
        StateParamStore.getInstance().saveStates(context);
        assertEquals("124-1|92-1", StateStorage.readStateInfo(context));
    }

    @Test
    public void authorizeWithoutLoginIsRefused() throws Exception {
        Result result = new Result();
        newTask("secret").authorize(result);
        result.await();
        assertNull(result.success);
        assertEquals("未登录", result.error);
    }

    @Test
    public void noAnswerIsAnError() {
        Result result = new Result();
        // No await here: the error is expected to be set at once, without idling the main looper.
        new LoginRequestCallback(newTask("secret"), result).onResult(null);
        assertEquals("网络错误", result.error);
    }
}
