package com.altelin.common.app.settings;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.lib.AltelinSecureActivity;

/**
 * "Local Server" (Settings, offered when the sd card holds hack.cfg): points the app at another
 * server, e.g. one on the local network, by changing the server_ip and server_port settings.
 */
public class LocalServer extends AltelinSecureActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Local Server");
		final EditText address = new EditText(this);
		address.setHint("Server address");
		address.setText(DeviceUtils.getServerIp(this));
		final EditText port = new EditText(this);
		port.setHint("Port");
		port.setInputType(InputType.TYPE_CLASS_NUMBER);
		port.setText(String.valueOf(DeviceUtils.getServerPort(this)));
		Button save = new Button(this);
		save.setText("Save");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(address);
		layout.addView(port);
		layout.addView(save);
		setContentView(layout);

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String host = address.getText().toString().trim();
				String portText = port.getText().toString().trim();
				int portNumber;
				try {
					portNumber = Integer.parseInt(portText);
				} catch (NumberFormatException e) {
					portNumber = -1;
				}
				if (host.isEmpty() || host.contains("/") || portNumber < 1 || portNumber > 65535) {
					Toast.makeText(LocalServer.this, "Enter a server address and a port", Toast.LENGTH_LONG).show();
					return;
				}
				ConfigEntry.updateConfig(LocalServer.this, new ConfigEntry("server_ip", host, "server", null));
				ConfigEntry.updateConfig(LocalServer.this, new ConfigEntry("server_port", String.valueOf(portNumber), "server", null));
				DeviceUtils.reloadDeviceData(LocalServer.this);
				Toast.makeText(LocalServer.this, "Server set to " + DeviceUtils.getServerAddress(LocalServer.this), Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}
}
