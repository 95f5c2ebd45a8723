package com.altelin.lightmqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.application.Preferences;
import com.altelin.testing.StartedServices;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The push channel against a real MQTT broker on this machine (Debian's mosquitto, which .ci/run
 * starts; port 1883, or the system property mqtt.port): the service subscribes to the device's
 * topic, answers a numbered message on server/ and broadcasts the sync it names.
 */
@RunWith(RobolectricTestRunner.class)
public class MqttJobTest {

    private static final String BROKER_PORT = System.getProperty("mqtt.port", "1883");
    private final StartedServices services = new StartedServices();
    private final Map<String, String> seen = new ConcurrentHashMap<>();
    private Context ctx;
    private MqttClient server;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        Preferences.getInstance(ctx).setDeviceId("DEV-MQTT-1");
        DeviceUtils.reloadUserData(ctx);
        ConfigEntry.updateConfig(ctx, new ConfigEntry("mqtt_server_ip", "127.0.0.1", "server", null));
    }

    @After
    public void tearDown() throws Exception {
        services.destroyAll();
        if (server != null) {
            server.disconnect();
            server.close();
        }
    }

    private boolean broadcast(String action) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void numberedMessageOnTheDeviceTopicStartsTheSyncItNames() throws Exception {
        ConfigEntry.updateConfig(ctx, new ConfigEntry("mqtt_server_port", BROKER_PORT, "server", null));
        server = new MqttClient("tcp://127.0.0.1:" + BROKER_PORT, "test-server", new MemoryPersistence());
        server.connect();
        server.subscribe("#", (topic, message) -> seen.put(topic, new String(message.getPayload())));

        MqttService.actionStart(ctx);
        // connected and subscribed once the service reports its battery
        services.until(() -> seen.containsKey("battery_status/DEV-MQTT-1"));
        server.publish("DEV-MQTT-1", new MqttMessage("4".getBytes()));
        services.until(() -> broadcast("com.b2c.cengage.com.altelin.data.send.testresults"));

        assertEquals("4", seen.get("server/DEV-MQTT-1"));
    }

    @Test
    public void withTheBrokerGoneTheServiceWaitsToReconnect() throws Exception {
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        ConfigEntry.updateConfig(ctx, new ConfigEntry("mqtt_server_port", String.valueOf(closed), "server", null));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));

        MqttService.actionStart(ctx);
        services.until(() -> alarms.peekNextScheduledAlarm() != null);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm.operation);
        assertEquals("MqttService.RECONNECT", shadowOf(alarm.operation).getSavedIntent().getAction());
        assertFalse(broadcast("com.b2c.cengage.com.altelin.data.sync.all"));
        assertTrue(seen.isEmpty());
    }
}
