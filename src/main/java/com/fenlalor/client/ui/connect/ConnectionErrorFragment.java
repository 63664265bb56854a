/*
 * Shows the screen the user lands on when the device can't be reached and routes its buttons. Exit
 * closes the app through Utils. The Wi-Fi button opens the system Wi-Fi settings. The archive
 * button switches the main activity to the ARCHIVE category, and the image button switches it to
 * CONNECT. Coming back from the settings screen reaches onActivityResult, which always switches to
 * CONNECT, so each return from Wi-Fi settings leads to a new connection attempt.
 */
package com.fenlalor.client.ui.connect;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlalor.client.R;
import com.fenlalor.client.ui.menu.MenuCategory;
import com.fenlalor.client.ui.root.CoreFragment;
import com.fenlalor.client.util.Utils;
import com.rey.material.widget.ImageButton;

public class ConnectionErrorFragment extends CoreFragment implements View.OnClickListener {

    private ImageButton connectionButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_error, container, false);

        connectionButton = view.findViewById(R.id.imageButton);
        connectionButton.setOnClickListener(this);
        connectionButton.setEnabled(true);
        // The retry button is enabled but starts hidden, so the screen opens showing only the
        // exit, Wi-Fi and archive buttons.
        connectionButton.setVisibility(View.GONE);

        view.findViewById(R.id.exitButton).setOnClickListener(this);
        view.findViewById(R.id.wifiButton).setOnClickListener(this);
        view.findViewById(R.id.archiveButton).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.imageButton) {
            // Disabled before switching so that a second tap can't ask for the connect screen a
            // second time while the change is under way.
            connectionButton.setEnabled(false);
            gotoConnectScreen();
        } else if (v.getId() == R.id.exitButton) {
            Utils.closeApp(getMainActivity());
        } else if (v.getId() == R.id.wifiButton) {
            // The result comes back through onActivityResult, which ignores both the request code
            // and the result code.
            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 1);
        } else if (v.getId() == R.id.archiveButton) {
            gotoArchiveFragment();
        }
    }

    private void gotoConnectScreen() {
        getMainActivity().changeFragment(MenuCategory.CONNECT);
    }

    private void gotoArchiveFragment() {
        getMainActivity().changeFragment(MenuCategory.ARCHIVE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        gotoConnectScreen(); // после возврата из настроек пытаемся подключиться снова.
    }
}
