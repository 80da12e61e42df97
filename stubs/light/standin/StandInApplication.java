// Robolectric host glue: stands in for Android starting the bound LeService (Robolectric hands
// bindService a null binder unless one is registered before MyApplication.onCreate binds it), and
// for a device whose Bluetooth is on and whose user granted the Bluetooth and location permissions.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;

import com.gallador.rgb.activity_zhongxing.MyApplication;
import com.gallador.rgb.service.LeService;

import org.robolectric.Robolectric;

public class StandInApplication extends MyApplication {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LeService service = Robolectric.setupService(LeService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, LeService.class),
                service.onBind(new Intent(this, LeService.class)));
        super.onCreate();
    }
}
