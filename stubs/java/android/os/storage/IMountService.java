/*
 * Stand-in for android.os.storage.IMountService, the platform's mount service interface (removed
 * from later Android): the USB mass storage switch that PlainUmsController calls. Here there is no
 * storage to hand to a host: one instance answers for the "mount" service and records the switch,
 * and the host part, which plays the platform's storage, hears of each switch through setListener
 * and reports it as the platform would (the storage-state broadcast).
 */
package android.os.storage;

import android.os.IBinder;
import android.os.RemoteException;

public interface IMountService {
	void setUsbMassStorageEnabled(boolean enable) throws RemoteException;

	boolean isUsbMassStorageEnabled() throws RemoteException;

	class Stub implements IMountService {
		public interface Listener {
			void onUsbMassStorageChanged(boolean enabled);
		}

		private static final Stub sInstance = new Stub();
		private static Listener sListener;
		private boolean mEnabled;

		/** The binder may be null (no "mount" service under Robolectric): the one instance answers. */
		public static IMountService asInterface(IBinder obj) {
			return sInstance;
		}

		/** The host part's hook, told of each switch; null drops it. */
		public static void setListener(Listener listener) {
			sListener = listener;
		}

		@Override
		public void setUsbMassStorageEnabled(boolean enable) {
			mEnabled = enable;
			if (sListener != null)
				sListener.onUsbMassStorageChanged(enable);
		}

		@Override
		public boolean isUsbMassStorageEnabled() {
			return mEnabled;
		}
	}
}
