package me.jalnerel.screenmirror.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.Toast;

public class NetWorkStateReceiver extends BroadcastReceiver {



    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Below Android M only the Wi-Fi state is reported. From M onward, every network the
        // manager knows is listed in a single toast.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(networkInfo.isConnected()){
                Toast.makeText(context, "WIFI已连接", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(context, "WIFI已断开", Toast.LENGTH_SHORT).show();
            }
        }else{
            Network[] allNetworks = manager.getAllNetworks();
            StringBuilder sb = new StringBuilder();

            // Entries are appended with no separator between them. An empty network array shows an
            // empty toast. A network gone before its info is read has no info and is left out.
            for(Network network : allNetworks){
                NetworkInfo networkInfo = manager.getNetworkInfo(network);
                if (networkInfo == null) continue;
                sb.append(networkInfo.getTypeName());
                sb.append(" connect is ");
                sb.append(networkInfo.isConnected());
            }
            Toast.makeText(context, sb.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
