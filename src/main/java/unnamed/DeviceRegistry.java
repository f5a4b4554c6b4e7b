/*
 * Keeps the shared record of this install's device and sends signed messages about it to the
 * messages API. getInstance returns the instance held by INSTANCE_HOLDER, and the device is read
 * under lock. sendInstallMessage posts through postSigned, which signs any JSON body with an HMAC
 * and queues the request on the registry's network client. runIfSameDevice dispatches a task only
 * when the given device matches the local one.
 */
package unnamed;

import core.otFoundation.application.otTelemetry;
import core.otFoundation.crypto.HMACVerification;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.tasks.otTask;

import org.apache.commons.lang3.StringUtils;

public final class DeviceRegistry extends ComparableObject implements TaggedObject {
	public static final Cache INSTANCE_HOLDER = new Cache(new ObjectFactory2(20));
	public ApiClient network;
	public DataMarker device;
	public ReadyGate deviceNotifier;
	public Object lock;

	public static DeviceRegistry getInstance() {
		return (DeviceRegistry) INSTANCE_HOLDER.get();
	}

	public final DataMarker getDevice() {
		synchronized (this.lock) {
			return device;
		}
	}

	public final void sendInstallMessage(Callback callback) {
		final DispatchingTask task = new DispatchingTask(this, callback, 11);
		// With no device there is no install id to send, so the task is completed at once with
		// null.
		if (getDevice() == null) {
			task.invoke(null);
			return;
		}
		JsonObjectWrapper json = new JsonObjectWrapper();
		json.putString("install_id", (((InstallInfo) getDevice()).installId));
		JsonBody body = new JsonBody((json.json).toString());
		postSigned(HttpMethod.POST, "messages.php", body, new ActionDispatcher(task, 5));
	}

	public final void postSigned(HttpMethod method, String path, JsonBody body, Callback callback) {
		String baseUrl = UrlBuilder2.buildUrl(new String[]{"www.", "readerapp.example", "/api/", "messages/v1"});
		String url = OtString.joinVarargs("/", baseUrl, path);
		MelvoVioAuthHeaders request = new MelvoVioAuthHeaders(method, url, 0);
		request.applyRequest(body);

		if (body != null) {
			// The HMAC of the body bytes, keyed with the telemetry key, travels hex-encoded in the
			// signature header; requests without a body carry no signature.
			ByteArrayBuffer signature = new HMACVerification(otTelemetry.Key()).GetSignature(body.getBytes());
			request.addHeader("signature", ByteStore2.toHexString(signature.data, signature.length));
		}

		ResponseHandler handler = new ResponseHandler(2, callback);
		this.network.enqueue(request, handler);
	}

	public final void runIfSameDevice(DataMarker device, ActionDispatcher callback) {
		if (device == null) {
			throw new otArgumentNullException("device");
		}
		DataMarker localDevice = getDevice();
		if (localDevice != null) {
			InstallInfo givenInfo = (InstallInfo) device;
			InstallInfo localInfo = (InstallInfo) localDevice;
			String givenId = givenInfo.installId;
			String localId = localInfo.installId;
			// Uses reference equality or StringUtils.equals, so two null ids also count as the
			// same device. A mismatch or a missing local device reports FALSE to the callback, if
			// there is one.
			if (givenId == localId || StringUtils.equals(givenId, localId)) {
				JsonBody body = JsonBody.fromValue((JsonObjectWrapper) (givenInfo.ToJsonValue()));
				otTask.Run(new DispatchRunnable(this, 10, body, callback));
				return;
			}
		}

		if (callback != null) {
			callback.invoke(Boolean.FALSE);
		}
	}
}
