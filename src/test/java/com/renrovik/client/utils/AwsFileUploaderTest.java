/*
 * Checks the three upload paths of AwsFileUploader: a file path, a base64 string and an HTTP URL,
 * including a response body sent with no length. assertStored checks that each upload stored the
 * same bytes, that they can be downloaded from fileUrl and that fileSize matches. A last test
 * checks that a failed upload gives an empty JSON object.
 */
package com.renrovik.client.utils;

import static com.renrovik.StandIn.as;
import static com.renrovik.StandIn.bot;
import static com.renrovik.StandIn.last;
import static com.renrovik.StandIn.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.renrovik.client.sdk.TeamchatAPI;
import com.renrovik.client.sdk.chatlets.RichmediaChatlet;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;

public class AwsFileUploaderTest {

	/**
	 * The bytes start with the GIF header, so uploads with no file name still report the mime type
	 * image/gif.
	 */
	private static final byte[] BYTES = "GIF89a stand-in upload".getBytes();

	private AwsFileUploader uploader(String email) throws Exception {
		JSONObject login = as(email, "/login", "email", email);
		// The uploader is built from the token and the user id that a login returns, and the base
		// URL.
		return new AwsFileUploader(login.getJSONObject("token").getString("token"), login.getJSONObject("profile").getString("userId"), "http://localhost");
	}

	private void assertStored(JSONObject json) throws Exception {
		// The object is stored under "renrovik.com/" followed by the fileId.
		assertArrayEquals(BYTES, server().object("renrovik.com/" + json.getString("fileId")));
		assertArrayEquals(BYTES, new URL(json.getString("fileUrl")).openStream().readAllBytes());
		assertEquals(BYTES.length, json.getLong("fileSize"));
	}

	@Test
	public void uploadByFilePathFillsARichmediaChatlet() throws Exception {
		File file = File.createTempFile("upload", ".gif");
		Files.write(file.toPath(), BYTES);
		JSONObject json = uploader("media.bot@mail.example").uploadByFilePath(file.getPath());
		assertStored(json);
		assertEquals("image/gif", json.getString("fileMime"));
		TeamchatAPI api = bot("media.bot@mail.example");
		api.perform(api.context().byId("med1a0000000000000000000").post(new RichmediaChatlet().setFileMime(json.getString("fileMime"))
				.setFileUrl(json.getString("fileUrl")).setThumbnailUrl(json.getString("thumbBase64")).setFileSize(json.get("fileSize").toString())));
		assertEquals(json.getString("fileUrl"), new JSONObject(last("med1a0000000000000000000")).getString("fileUrl"));
	}

	@Test
	public void uploadByBase64StringAndByHttpUrl() throws Exception {
		AwsFileUploader uploader = uploader("media.bot@mail.example");
		JSONObject first = uploader.uploadByBase64String(Base64.getEncoder().encodeToString(BYTES));
		assertStored(first);
		assertEquals("image/gif", first.getString("fileMime"));
		// Uploading from the URL of the first upload stores the same bytes again.
		assertStored(uploader.uploadByHttpUrl(first.getString("fileUrl")));

		// a body sent in chunks, with no length
		HttpServer chunked = HttpServer.create(new InetSocketAddress(0), 0);
		chunked.createContext("/", ex -> {
			// A response length of 0 makes HttpServer send the body in chunks, with no
			// Content-Length.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(BYTES);
			ex.close();
		});
		chunked.start();
		assertStored(uploader.uploadByHttpUrl("http://localhost:" + chunked.getAddress().getPort() + "/file.gif"));
		chunked.stop(0);
	}

	@Test
	public void aFailedUploadGivesAnEmptyObject() throws Exception {
		server();
		// With a token that does not belong to a login, the upload returns an object with no keys.
		assertEquals(0, new AwsFileUploader("bad-token", "nobody", "http://localhost").uploadByBase64String("AAAA").length());
	}
}
