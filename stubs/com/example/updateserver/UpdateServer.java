package com.example.updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the update server, which can't be had. It serves the files of a folder by path on
 * 127.0.0.1: GET /update/<package>/<xml file> gives the update XML (its bytes as they are on disk;
 * UpdateManager reads them as GBK), and GET of the APK path gives the APK, with HTTP Range
 * ("bytes=a-b", "bytes=a-": 206 and Content-Range, the end clamped to the file) for the download
 * threads, 200 and Content-Length without Range.
 * Run it: java -cp target/classes com.example.updateserver.UpdateServer <folder> <port>
 */
public class UpdateServer {

	private final File root;
	private HttpServer server;
	private ExecutorService executor;

	public UpdateServer(File root) {
		this.root = root;
	}

	/** Starts on the port (0: a free one); returns the base URL, e.g. http://127.0.0.1:port/ */
	public String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		//one thread per request, so that the three range requests of a download run at once
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		File file = new File(root, path);
		if (!"GET".equals(ex.getRequestMethod()) || path.contains("..") || !file.isFile()) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		long length = file.length();
		long start = 0;
		long end = length - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		boolean partial = range != null && range.startsWith("bytes=");
		if (partial) {
			String[] startEnd = range.substring(6).split("-", -1);
			start = Long.parseLong(startEnd[0].trim());
			if (!startEnd[1].trim().isEmpty()) {
				end = Math.min(Long.parseLong(startEnd[1].trim()), length - 1);
			}
			if (start > end) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				ex.sendResponseHeaders(416, -1);
				ex.close();
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		long count = end - start + 1;
		ex.sendResponseHeaders(partial ? 206 : 200, count == 0 ? -1 : count);
		try (RandomAccessFile raf = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
			raf.seek(start);
			byte[] buffer = new byte[8192];
			int len;
			while (count > 0 && (len = raf.read(buffer, 0, (int) Math.min(buffer.length, count))) != -1) {
				out.write(buffer, 0, len);
				count -= len;
			}
		} catch (IOException e) {
			//the client went away (Downloader never reads its first response)
		}
	}

	public static void main(String[] args) throws IOException {
		String base = new UpdateServer(new File(args[0])).start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("Update server: " + base + "update/<package>/<xml file>");
	}
}
