package com.melrera.goujinbao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrera.goujinbao.entity.BaseEntity;
import com.melrera.goujinbao.entity.UserPropertyEntity;
import com.melrera.goujinbao.network.RetrofitClient;
import com.melrera.goujinbao.ui.activity.JiGuangLoginAct;
import com.melrera.goujinbao.utils.PageStorageUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** Issue 3: the app's network layer (RetrofitClient, its services, RequestHeadInterceptor) against the server. */
public class NetworkTest extends AppTest {

    private static HashMap<String, String> params(String... kv) {
        HashMap<String, String> map = new HashMap<>();
        map.put("role", "user");
        for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        return map;
    }

    private static BaseEntity<UserPropertyEntity> assets() throws Exception {
        return RetrofitClient.INSTANCE.getMainService().getUserPersonProperty(params()).execute().body();
    }

    private static String storedToken() {
        return JsonParser.parseString(PageStorageUtils.INSTANCE.getloginData()).getAsJsonObject().get("token").getAsString();
    }

    @Test
    public void staleTokenIsRefreshedThroughTheDeviceSessionAndTheCallRetried() throws Exception {
        logIn();
        String session = storedToken();
        JsonObject stale = JsonParser.parseString(PageStorageUtils.INSTANCE.getloginData()).getAsJsonObject();
        stale.addProperty("token", "expired-token");
        PageStorageUtils.INSTANCE.saveloginData(stale.toString());

        BaseEntity<UserPropertyEntity> assets = assets();
        assertEquals(200, assets.getCode());
        assertEquals("120", assets.getData().getIntegral());
        assertEquals(session, storedToken());
    }

    @Test
    public void withoutADeviceSessionTheLoginIsClearedAndTheLoginScreenOpens() throws Exception {
        PageStorageUtils.INSTANCE.saveUuid(RuntimeEnvironment.getApplication(), "network-device-without-session");
        PageStorageUtils.INSTANCE.saveloginData("{\"token\":\"expired-token\"}");

        assertEquals(401, assets().getCode());
        assertEquals("", PageStorageUtils.INSTANCE.getloginData());
        assertEquals(JiGuangLoginAct.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
