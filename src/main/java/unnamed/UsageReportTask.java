/*
 * Posts one stored usage record to a usage-logging endpoint and marks it posted once the server
 * accepts it. doTask loads the record through the query function in a database session, builds the
 * JSON with buildPayload, closes that session, signs and sends the body, then opens a second
 * session to set the posted flag. Cancellation is checked before loading, after loading, before
 * sending and after the response, and a record already posted is skipped.
 */
package unnamed;

import android.os.Build;

import core.otFoundation.application.otTelemetry;
import core.otFoundation.crypto.HMACVerification;
import core.otFoundation.device.otDevice;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UsageReportTask extends ComparableObject implements PendingTask
{
	public ServiceConnector database;
	public AppDeviceHolder appContext;
	public ApiClient httpClient;
	public BaseNode deviceInfo;
	public BiFunction2 query;
	public long recordId;

	/**
	 * Builds an object with id, date, customer, component, installation, subscriptions and usage
	 * keys; usage holds a type and data pair for reading, image or xref records, and stays null
	 * for any other record kind.
	 */
	public final JsonObjectWrapper buildPayload(UidRecord uidRecordInstance)
	{
		JsonObjectWrapper json = new JsonObjectWrapper();

		json.putString("id", uidRecordInstance.GetString("uid"));
		json.putValue("date", JsonScalarValue.parseDate(uidRecordInstance.mContext.GetDateForColumn(uidRecordInstance, "date")));

		JsonObjectWrapper customer = new JsonObjectWrapper();
		customer.putLong(uidRecordInstance.GetInt64("customer"), "id");
		json.putValue("customer", customer);

		JsonObjectWrapper component = new JsonObjectWrapper();
		component.putLong(uidRecordInstance.GetInt64("productId"), "id");
		component.putValue("build", JsonScalarValue.parseDate(uidRecordInstance.GetDate("productBuild")));
		json.putValue("component", component);

		JsonObjectWrapper installation = new JsonObjectWrapper();
		AppDeviceHolder dc = this.appContext;

		installation.putString("vendor_bundle_id", dc.application.GetBuildIdentifier().value);
		installation.putString("version", new BuildInfo().version.value);

		otDevice d = dc.device;
		d.onResume();

		installation.putString("device_model", Build.MODEL);

		JsonObjectWrapper os = new JsonObjectWrapper();
		this.deviceInfo.getClass();
		os.putString("name", "Android");
		os.putString("version", Build.VERSION.RELEASE);
		installation.putValue("operating_system", os);

		// The OS version string is parsed as an integer and mapped to a platform label; values
		// with no case, and 25 and 28, give unknown.
		String osVersion = d.getOsVersion();
		String platString;
		switch (new OtString(osVersion).toInt())
		{
		case 24:
			platString = "iphone";
			break;
		case 25:
		case 28:
		default:
			platString = "unknown";
			break;
		case 26:
			platString = "android";
			break;
		case 27:
			platString = "ipad";
			break;
		case 29:
			platString = "windows";
			break;
		case 30:
			platString = "mac";
			break;
		}
		installation.putString("platform", platString);

		String lang = Locale.getDefault().toString();
		// Locale strings use underscores, as in en_US, and are rewritten with hyphens to en-US.
		installation.putString("locale", lang.replace("_", "-"));
		installation.putString("region", d.getInstallId2());

		json.putValue("installation", installation);

		json.putValue("subscriptions", JsonParser.parse(uidRecordInstance.GetString("subscriptions")));

		JsonObjectWrapper usageData = null;
		// The subtypes are tried in the order reading, image, xref; the first match decides the
		// usage block.
		ReadRangesRecord readingRecord = ComparableObject.asType(uidRecordInstance, ReadRangesRecord.class);
		if (readingRecord != null)
		{
			JsonObjectWrapper data = new JsonObjectWrapper();

			long start = readingRecord.GetInt64("start");
			long end = readingRecord.GetInt64("end");

			data.putLong(start, "start");
			data.putLong(end, "end");

			usageData = new JsonObjectWrapper();
			usageData.putString("type", "reading");
			usageData.putObject("data", data);
		}
		else
		{
			ImageUsageRecord imageRecord = ComparableObject.asType(uidRecordInstance, ImageUsageRecord.class);
			if (imageRecord != null)
			{
				JsonObjectWrapper data = new JsonObjectWrapper();

				String idref = imageRecord.GetString("idref");
				long width = imageRecord.GetInt64("width");
				long height = imageRecord.GetInt64("height");

				data.putString("idref", idref);
				data.putLong(width, "width");
				data.putLong(height, "height");

				usageData = new JsonObjectWrapper();
				usageData.putString("type", "image");
				usageData.putObject("data", data);
			}
			else
			{
				ReadXrefRecord xref = ComparableObject.asType(uidRecordInstance, ReadXrefRecord.class);
				if (xref != null)
				{
					JsonObjectWrapper data = new JsonObjectWrapper();

					long wordCount = xref.GetInt64("wordCount");
					// Unlike the other usage blocks, the word count is written as a string value.
					data.putLongAsString(wordCount, "word_count");

					usageData = new JsonObjectWrapper();
					usageData.putString("type", "xref");
					usageData.putObject("data", data);
				}
			}
		}

		json.putValue("usage", usageData);

		return json;
	}

	@Override
	public final String TaskName()
	{
		return "com.melvovio.otUsageReporter";
	}

	@Override
	public final void doTask(CancelToken token)
	{
		long id = this.recordId;
		BiFunction2 f = this.query;
		// Checked before opening a session, so a cancelled task touches no database.
		if (token.cancelled.get())
			return;

		UidRecord record;
		DisposableHandle2 sessionHandle = this.database.openSession();
		// Tracks whether the first session was already disposed by hand, so the outer finally
		// disposes it only on early returns and exceptions before that point.
		boolean payloadConsumed = false;
		try
		{
			record = (UidRecord) f.invoke(sessionHandle, id);
			AtomicBoolean ref = token.cancelled;
			if (ref.get() || record.GetBool("posted"))
				return;

			JsonObjectWrapper payload = this.buildPayload(record);
			// The first session is closed before the network call so it is not held open while
			// waiting on the server.
			sessionHandle.Dispose();
			payloadConsumed = true;
			MelvoVioAuthHeaders request = new MelvoVioAuthHeaders(HttpMethod.POST, OtString.joinVarargs("", "https://", "privacy.example", "/api/v1", "/subscription/log_usage"), 0);

			JsonBody body = JsonBody.fromValue(payload);
			request.applyRequest(body);

			// The signature is an HMAC over the exact body bytes with the telemetry key, sent
			// hex-encoded in the signature header.
			HMACVerification v = new HMACVerification(otTelemetry.Key());
			ByteArrayBuffer sigResult = v.GetSignature(body.getBytes());
			String hexSig = ByteStore2.toHexString(sigResult.data, sigResult.length);
			request.addHeader("signature", hexSig);

			if (ref.get())
				return;

			HttpResponse response = this.httpClient.sendSync(request, token);
			try
			{
				{
					StackLogger.getInstance().printCallerWithMessage(" ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ ");
					StackLogger.getInstance().printCallerWithMessage(" Responce: " + response.statusCode);
					StackLogger.getInstance().printCallerWithMessage(" ---------------------------------------------------------------------------------------- ");
				}

				// Leaves posted false on a failed or cancelled send, so the next doTask on this
				// record builds and sends it again.
				if (ref.get() || !response.isSuccess())
				{
					return;
				}

				// The record is reloaded in a fresh session because the first one was disposed
				// before sending.
				sessionHandle = this.database.openSession();
				try
				{
					record = (UidRecord) f.invoke(sessionHandle, id);
					record.PutBool("posted", true);
					record.Save();
				}
				finally
				{
					(sessionHandle).Dispose();
				}
			}
			finally
			{
				(response).Dispose();
			}
		}
		finally
		{
			if (!payloadConsumed)
			{
				(sessionHandle).Dispose();
			}
		}
	}
}
