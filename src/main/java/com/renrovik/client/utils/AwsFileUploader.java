/*
 * Uploads data to an S3 bucket under a fresh random key and returns a JSON description of the
 * stored object, taking the bytes from a local file path, a remote HTTP URL or a Base64 string.
 * Each upload method first calls getToken, which asks the server at the base URL for temporary S3
 * session credentials. It then sends the bytes through a TransferManager and waits for them to
 * finish. Only after that does it call getFileUrl for the address the server reports for that key.
 * The token and user id given to the constructor go into the Authorization header of both server
 * calls, and any failure is printed and yields an empty JSONObject.
 */
package com.renrovik.client.utils;

import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.transfer.Transfer;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.renrovik.client.logging.TeamChatLogManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AwsFileUploader {

	/**
	 * Relative paths that the constructor prefixes with baseURL, so the two fields are usable only
	 * after construction; because each path starts with "/", baseURL should not end with one.
	 */
	private String GET_TOKEN_URL = "/EChatUtils/getAWSToken";
	private String GET_UPLOAD_URL = "/EChatUtils/getAWSFileUrl";

	/**
	 * Used both as the target bucket of every put and as the bucket parameter sent to getFileUrl,
	 * so the server is asked about the same bucket the bytes went to.
	 */
	private static final String BUCKET = "renrovik.com";

	private String token;
	private String userId;

	public AwsFileUploader(String token, String userId, String baseURL) {
		this.token = token;
		this.userId = userId;
		GET_TOKEN_URL = baseURL + GET_TOKEN_URL;
		GET_UPLOAD_URL = baseURL + GET_UPLOAD_URL;
	}

	/**
	 * Sets every header entry as a request property and, when parm is non-null, writes it as a
	 * URL-encoded form body; returns the response body with line terminators removed, since
	 * readLine strips them.
	 */
	private String sendGet(String strUrl, Map<String, String> header, Map<String, String> parm) throws Exception {

		HttpURLConnection con;

		URL url = new URL(strUrl);
		con = (HttpURLConnection) url.openConnection();

		con.setRequestMethod("GET");

		// add request header
		if (header != null) {
			for (Map.Entry<String, String> entry : header.entrySet()) {
				con.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}

		List<NameValuePair> params = null;
		// add parm
		if (parm != null) {
			params = new ArrayList<>();
			for (Map.Entry<String, String> entry : parm.entrySet()) {
				params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}

			// Must be set before getOutputStream, which otherwise throws a ProtocolException.
			con.setDoOutput(true);
			OutputStream os = con.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(getQuery(params));
			writer.flush();
			writer.close();
			os.close();
		}

		int responseCode = con.getResponseCode();
		TeamChatLogManager.getLogger().info("\nSending 'GET' request to URL : " + strUrl);
		TeamChatLogManager.getLogger().info("Response Code : " + responseCode);

		// getInputStream throws an IOException for error statuses (400 and above), so a rejected
		// request surfaces as an exception rather than as an error body.
		BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
		String inputLine;
		StringBuffer response = new StringBuffer();

		while ((inputLine = in.readLine()) != null) {
			response.append(inputLine);
		}
		in.close();

		return response.toString();
	}

	/**
	 * The decoded object must carry the keys ak, sk and st, which every upload method reads as
	 * access key, secret key and session token; a missing key throws JSONException.
	 */
	private JSONObject getToken() throws JSONException, Exception {
		Map<String, String> tokenMap = new HashMap<>();
		tokenMap.put("Authorization", "Gupshup " + userId + ":" + token + ":echat");
		tokenMap.put("Accept", "application/vnd.gupshup.privatechat-v1+json");
		tokenMap.put("version", "v1");
		// the token response body is Base64-encoded JSON
		return new JSONObject(new String(Base64.decodeBase64(sendGet(GET_TOKEN_URL, tokenMap, null).getBytes())));
	}

	/**
	 * Asks the server for the URL of the object stored under fileId, passing fileId, bucket and
	 * fileMime as query parameters, and returns the "url" field of the JSON reply.
	 */
	private String getFileUrl(String fileMime, String fileId) throws Exception {
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(GET_UPLOAD_URL);
		get.addHeader("Authorization", "Gupshup " + userId + ":" + token + ":echat");
		get.addHeader("Accept", "application/vnd.gupshup.privatechat-v1+json");
		get.addHeader("version", "v1");
		URI uri = new URIBuilder(GET_UPLOAD_URL).addParameter("fileId", fileId).addParameter("bucket", BUCKET)
				.addParameter("fileMime", fileMime).build();
		get.setURI(uri);
		HttpResponse response = client.execute(get);
		String jsonStringResponse = EntityUtils.toString(response.getEntity(), "UTF-8");
		// Runs only after the entity has been read into a string, because shutting down the
		// connection manager closes the connection the body is read from.
		client.getConnectionManager().shutdown();

		// A missing "url" field throws here, after the object is already in S3; the caller then
		// still returns an empty JSONObject.
		return new JSONObject(jsonStringResponse).getString("url");
	}

	/**
	 * Joins pairs in list order as name=value separated by "&", encoding both sides; for example a
	 * name "a" with value "x y" gives "a=x+y", as URLEncoder turns spaces into "+".
	 */
	private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;

		for (NameValuePair pair : params) {
			if (first) {
				first = false;
			} else {
				result.append("&");
			}
			result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}

		return result.toString();
	}

	/**
	 * Reads the file at filePath from disk and uploads it; the MIME type comes from the path, and
	 * the size from the file length.
	 */
	public JSONObject uploadByFilePath(String filePath) {
		AmazonS3Client s3Client = null;
		TransferManager tx = null;
		try {

			JSONObject tokenJson = getToken();
			s3Client = new AmazonS3Client(
					new BasicSessionCredentials(tokenJson.getString("ak"), tokenJson.getString("sk"), tokenJson.getString("st")));
			s3Client.setRegion(Region.getRegion(Regions.US_EAST_1));
			tx = new TransferManager(s3Client);
			File localFile = new File(filePath);
			// probeContentType may return null when it cannot determine a type, in which case null
			// is stored as the content type and sent as fileMime.
			String fileMime = Files.probeContentType(Paths.get(filePath));
			// A new random UUID per call is the object key, so uploading the same file twice
			// stores two separate objects instead of overwriting.
			final String fileId = UUID.randomUUID().toString();
			final long fileSize = localFile.length();
			ObjectMetadata meta = new ObjectMetadata();
			meta.setContentType(fileMime);
			// Giving the length up front lets the SDK stream the FileInputStream instead of
			// buffering it to measure it.
			meta.setContentLength(fileSize);
			PutObjectRequest putReq = new PutObjectRequest(BUCKET, fileId, new FileInputStream(localFile), meta);
			Transfer upload = tx.upload(putReq);
			upload.addProgressListener(new ProgressListener() {
				long total = 0;
				int percentageUploaded = 0;

				public void progressChanged(ProgressEvent progressEvent) {
					total += progressEvent.getBytesTransferred();
					TeamChatLogManager.getLogger()
							.info("RichMedia filesize" + String.valueOf(fileSize) + " transferred: " + String.valueOf(total));
					// Integer percentage computed in long arithmetic before the cast: with
					// fileSize 2000 and total 500, 500 * 100 / 2000 gives 25.
					if (total > 0) {
						percentageUploaded = (int) (total * 100 / fileSize);
					}
					TeamChatLogManager.getLogger().info("Current Upload Progres : " + percentageUploaded);
				}
			});
			// Blocks until the transfer ends, so getFileUrl below is asked about an object that
			// has finished uploading; a failed transfer throws and skips the rest.
			upload.waitForCompletion();
			String fileURL = getFileUrl(fileMime, fileId);
			TeamChatLogManager.getLogger().info("Uploaded File URL : " + fileURL);
			JSONObject richMediaJsonObject = new JSONObject();
			richMediaJsonObject.put("fileMime", fileMime);
			richMediaJsonObject.put("fileUrl", fileURL);
			richMediaJsonObject.put("thumbBase64", fileURL);
			richMediaJsonObject.put("fileSize", fileSize);
			richMediaJsonObject.put("fileId", fileId);
			return richMediaJsonObject;
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			// Runs on success and failure alike, releasing the transfer threads and the S3 client
			// created for this one call.
			if (tx != null) {
				tx.shutdownNow();
			}
			if (s3Client != null) {
				s3Client.shutdown();
			}
		}
		return new JSONObject();
	}
	
	/**
	 * Streams the remote response body straight into S3 with no local copy. The MIME type and size
	 * come from the response headers; a body they give no size for (sent in chunks) is read into
	 * memory first, to measure it.
	 */
	public JSONObject uploadByHttpUrl(String url) {
		AmazonS3Client s3Client = null;
		TransferManager tx = null;
		try {

			JSONObject tokenJson = getToken();
			s3Client = new AmazonS3Client(
					new BasicSessionCredentials(tokenJson.getString("ak"), tokenJson.getString("sk"), tokenJson.getString("st")));
			s3Client.setRegion(Region.getRegion(Regions.US_EAST_1));
			tx = new TransferManager(s3Client);
			HttpURLConnection con;

			URL urlObject = new URL(url);
			con = (HttpURLConnection) urlObject.openConnection();

			con.setRequestMethod("GET");		
			int responseCode = con.getResponseCode();
			TeamChatLogManager.getLogger().info("\nSending 'GET' request to URL : " + url);
			TeamChatLogManager.getLogger().info("Response Code : " + responseCode);
			String fileMime = con.getContentType();
			final String fileId = UUID.randomUUID().toString();
			// getContentLengthLong returns -1 when the length is unknown; for example, with no
			// length header and a 300-byte body, unsized holds 300 bytes and fileSize becomes 300,
			// while a stated length of 1048576 leaves unsized null and fileSize 1048576.
			final byte[] unsized = con.getContentLengthLong() < 0 ? con.getInputStream().readAllBytes() : null;
			final long fileSize = unsized == null ? con.getContentLengthLong() : unsized.length;
			ObjectMetadata meta = new ObjectMetadata();
			meta.setContentType(fileMime);
			meta.setContentLength(fileSize);
			// The S3 source is picked to match fileSize: the live response stream when a length
			// was stated, otherwise the buffered copy, whose length was just measured.
			PutObjectRequest putReq = new PutObjectRequest(BUCKET, fileId, unsized == null ? con.getInputStream() : new ByteArrayInputStream(unsized), meta);
			Transfer upload = tx.upload(putReq);
			upload.addProgressListener(new ProgressListener() {
				long total = 0;
				int percentageUploaded = 0;

				public void progressChanged(ProgressEvent progressEvent) {
					total += progressEvent.getBytesTransferred();
					TeamChatLogManager.getLogger()
							.info("RichMedia filesize" + String.valueOf(fileSize) + " transferred: " + String.valueOf(total));
					if (total > 0) {
						percentageUploaded = (int) (total * 100 / fileSize);
					}
					TeamChatLogManager.getLogger().info(percentageUploaded);
				}
			});
			upload.waitForCompletion();
			String fileURL = getFileUrl(fileMime, fileId);
			TeamChatLogManager.getLogger().info("File URL : " + fileURL);
			JSONObject richMediaJsonObject = new JSONObject();
			richMediaJsonObject.put("fileMime", fileMime);
			richMediaJsonObject.put("fileUrl", fileURL);
			richMediaJsonObject.put("thumbBase64", fileURL);
			richMediaJsonObject.put("fileSize", fileSize);
			richMediaJsonObject.put("fileId", fileId);
			return richMediaJsonObject;
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (tx != null) {
				tx.shutdownNow();
			}
			if (s3Client != null) {
				s3Client.shutdown();
			}
		}
		return new JSONObject();
	}
	
	/**
	 * Decodes the whole string into memory, guesses the MIME type from the leading bytes and
	 * uploads the decoded array.
	 */
	public JSONObject uploadByBase64String(String base64Bytes) {
		AmazonS3Client s3Client = null;
		TransferManager tx = null;
		try {

			JSONObject tokenJson = getToken();
			s3Client = new AmazonS3Client(
					new BasicSessionCredentials(tokenJson.getString("ak"), tokenJson.getString("sk"), tokenJson.getString("st")));
			s3Client.setRegion(Region.getRegion(Regions.US_EAST_1));
			tx = new TransferManager(s3Client);
			byte[] fileByteArr = Base64.decodeBase64(base64Bytes.getBytes());
			// Looks for known file signatures at the start of the data, returning null when none
			// match; a fresh ByteArrayInputStream is used because the check needs mark and reset
			// support.
			String fileMime = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(fileByteArr));
			final String fileId = UUID.randomUUID().toString();
			// The size is that of the decoded bytes, not of the Base64 text, which is about a
			// third larger.
			final long fileSize = fileByteArr.length;
			ObjectMetadata meta = new ObjectMetadata();
			meta.setContentType(fileMime);
			meta.setContentLength(fileSize);
			// A second stream over the same array, so the upload starts from byte zero regardless
			// of how far the MIME check read.
			PutObjectRequest putReq = new PutObjectRequest(BUCKET, fileId, new ByteArrayInputStream(fileByteArr), meta);
			Transfer upload = tx.upload(putReq);
			upload.addProgressListener(new ProgressListener() {
				long total = 0;
				int percentageUploaded = 0;

				public void progressChanged(ProgressEvent progressEvent) {
					total += progressEvent.getBytesTransferred();
					TeamChatLogManager.getLogger()
							.info("RichMedia filesize" + String.valueOf(fileSize) + " transferred: " + String.valueOf(total));
					if (total > 0) {
						percentageUploaded = (int) (total * 100 / fileSize);
					}
					TeamChatLogManager.getLogger().info(percentageUploaded);
				}
			});
			upload.waitForCompletion();
			String fileURL = getFileUrl(fileMime, fileId);
			TeamChatLogManager.getLogger().info("File URL : " + fileURL);
			JSONObject richMediaJsonObject = new JSONObject();
			richMediaJsonObject.put("fileMime", fileMime);
			richMediaJsonObject.put("fileUrl", fileURL);
			richMediaJsonObject.put("thumbBase64", fileURL);
			richMediaJsonObject.put("fileSize", fileSize);
			richMediaJsonObject.put("fileId", fileId);
			return richMediaJsonObject;
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (tx != null) {
				tx.shutdownNow();
			}
			if (s3Client != null) {
				s3Client.shutdown();
			}
		}
		return new JSONObject();
	}
}
