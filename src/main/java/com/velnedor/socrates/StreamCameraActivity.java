/*
 * Streams the camera preview as MJPEG from a small HTTP server on port 8765. onResume opens the
 * camera and the server. Each preview frame is converted from NV21 to ARGB, compressed to JPEG and
 * stored as currentJpeg under frameLock with a rising frameCount, and notifyAll wakes the client
 * threads. Every accepted client gets its own thread, which sends one multipart header and then a
 * part for each new frame. onPause closes the server socket, which ends accept and every client
 * loop, and then releases the camera.
 */
package com.velnedor.socrates;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.TextView;

import com.velnedor.utils.CommonLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * Shows the camera preview and, while shown, serves its frames over HTTP as an MJPEG stream
 * (multipart/x-mixed-replace of JPEG images) at getUrl().
 */
public class StreamCameraActivity extends Activity implements Camera.PreviewCallback
{
	public static final int STREAM_PORT = 8765;
	public static final String STREAM_PATH = "/live.mjpg";
	/**
	 * Must match the boundary= value in the response header and the "--" line written before each
	 * frame.
	 */
	private static final String BOUNDARY = "socratesframe";
	private static final int JPEG_QUALITY = 80;
	
	private SurfaceView cameraView;
	private TextView ipAddressText;
	private Camera camera;
	private ServerSocket serverSocket;
	
	private final Object frameLock = new Object();
	/**
	 * Only the latest frame is kept. A client sends whatever is current when it wakes, so a slow
	 * client skips frames instead of queueing them.
	 */
	private byte[] currentJpeg = null;
	/**
	 * A client compares this count with the count it last sent to tell whether a new frame exists.
	 */
	private long frameCount = 0;
	
	/**
	 * The stream's address: this device's first IPv4 address that is not a loopback one (the
	 * loopback address when there is none), the port and the path.
	 */
	public static String getUrl()
	{
		try
		{
			// The first non-loopback IPv4 address found is used, whichever interface it belongs
			// to.
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses()))
				{
					if (address instanceof Inet4Address && !address.isLoopbackAddress())
						return "http://" + address.getHostAddress() + ":" + STREAM_PORT + STREAM_PATH;
				}
			}
		}
		catch (Exception e)
		{
			// Any failure falls through to the loopback URL below.
			CommonLogger.log("StreamCameraActivity", "Get IP address fail = " + e.getMessage());
		}
		
		return "http://127.0.0.1:" + STREAM_PORT + STREAM_PATH;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_video_main);
		
		this.cameraView = (SurfaceView) findViewById(R.id.cameraview);
		this.ipAddressText = (TextView) findViewById(R.id.ip_address);
		// Computed once at creation; a later change of network is not reflected on screen.
		this.ipAddressText.setText(getUrl());
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The camera and server start on every resume and stop in onPause, so both are held only
		// while the activity is in front.
		this.startCamera();
		this.startServer();
	}
	
	@Override
	protected void onPause()
	{
		// The server stops first: closing it wakes the client threads, which then end instead of
		// waiting for frames that stop once the camera is released.
		this.stopServer();
		this.stopCamera();
		super.onPause();
	}
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		// this.camera is null after stopCamera, so a frame that arrives late is dropped.
		if (data == null || this.camera == null)
			return;
		
		// The preview size gives the width and height of the NV21 data.
		Camera.Size previewSize = camera.getParameters().getPreviewSize();
		Bitmap image = Bitmap.createBitmap(convertNV21ToARGB(data, previewSize.width, previewSize.height), 
										   previewSize.width, previewSize.height, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
		// Only a successful compress replaces the current frame, so a failure leaves the previous
		// frame in place.
		boolean compressed = image.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, jpegStream);
		// Recycled at once, because a new full-size bitmap is built for every frame.
		image.recycle();
		
		if (compressed)
		{
			synchronized (this.frameLock)
			{
				this.currentJpeg = jpegStream.toByteArray();
				this.frameCount++;
				// Wakes every client waiting in serveStream; each of them then sends this same
				// frame.
				this.frameLock.notifyAll();
			}
		}
	}
	
	/**
	 * The preview's NV21 frame (a Y plane, then interleaved V and U at half resolution) as ARGB
	 * pixels, with the BT.601 video-range conversion.
	 */
	private static int[] convertNV21ToARGB(byte[] data, int width, int height)
	{
		// The NV21 data holds frameSize luma bytes and then half as many chroma bytes. For
		// example, 640x480 gives frameSize 307200, with chroma at indexes 307200 to 460799.
		int frameSize = width * height;
		int[] argb = new int[frameSize];
		
		for (int row = 0; row < height; row++)
		{
			// Each chroma row serves two luma rows, hence row >> 1. For example, rows 2 and 3 both
			// read from frameSize + width.
			int uvIndex = frameSize + (row >> 1) * width;
			int u = 0;
			int v = 0;
			
			for (int column = 0; column < width; column++)
			{
				// The offset 16 is removed from luma, negatives are clamped to 0, and the result
				// is multiplied by 1192 in fixed point.
				int y = Math.max(0, (0xff & data[row * width + column]) - 16) * 1192;
				
				// One V,U pair covers two pixels. It is read on even columns and reused on the odd
				// one, and V comes before U.
				if ((column & 1) == 0)
				{
					v = (0xff & data[uvIndex++]) - 128;
					u = (0xff & data[uvIndex++]) - 128;
				}
				
				// Each channel is clamped to 0..262143, an 18-bit range, and the shifts below keep
				// its top 8 bits. For example, Y=235 with no colour gives (235-16)*1192 = 261048,
				// and 261048 >> 10 = 254 in every channel.
				int red = Math.min(262143, Math.max(0, y + 1634 * v));
				int green = Math.min(262143, Math.max(0, y - 833 * v - 400 * u));
				int blue = Math.min(262143, Math.max(0, y + 2066 * u));
				// red << 6 moves bits 10-17 to bits 16-23, green >> 2 moves them to 8-15, and blue
				// >> 10 moves them to 0-7. Alpha is fully opaque.
				argb[row * width + column] = 0xff000000 | ((red << 6) & 0xff0000) | 
											 ((green >> 2) & 0xff00) | ((blue >> 10) & 0xff);
			}
		}
		
		return argb;
	}
	
	private void startCamera()
	{
		try
		{
			// Opens the first back-facing camera. With none, this returns null and the stream gets
			// no frames.
			this.camera = Camera.open();
			
			if (this.camera == null)
				return;
			
			this.camera.setPreviewDisplay(this.cameraView.getHolder());
			this.camera.setPreviewCallback(this);
			this.camera.startPreview();
		}
		catch (Exception e)
		{
			CommonLogger.log("StreamCameraActivity", "Open camera fail = " + e.getMessage());
		}
	}
	
	private void stopCamera()
	{
		if (this.camera != null)
		{
			// The callback is cleared before release, so no frame is delivered for a released
			// camera.
			this.camera.setPreviewCallback(null);
			this.camera.stopPreview();
			this.camera.release();
			this.camera = null;
		}
	}
	
	private void startServer()
	{
		try
		{
			// If the port is taken, the failure is only logged, and no stream is served until the
			// next resume.
			this.serverSocket = new ServerSocket(STREAM_PORT);
		}
		catch (IOException e)
		{
			CommonLogger.log("StreamCameraActivity", "Open stream port fail = " + e.getMessage());
			return;
		}
		
		// The thread keeps this socket rather than the field, because stopServer sets the field to
		// null. Once this socket is closed, the accept loop ends.
		final ServerSocket listenSocket = this.serverSocket;
		Thread serverThread = new Thread()
		{
			@Override
			public void run()
			{
				while (!listenSocket.isClosed())
				{
					try
					{
						// One thread per client, so a slow client cannot hold back accept or the
						// other clients.
						final Socket clientSocket = listenSocket.accept();
						new Thread()
						{
							@Override
							public void run()
							{
								serveStream(clientSocket, listenSocket);
							}
						}.start();
					}
					catch (IOException e)
					{
						// The server socket was closed by stopServer.
					}
				}
			}
		};
		serverThread.start();
	}
	
	private void stopServer()
	{
		try
		{
			if (this.serverSocket != null)
				this.serverSocket.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		this.serverSocket = null;
		
		// Waiting clients are woken so they see the closed socket now rather than after their 1 s
		// wait.
		synchronized (this.frameLock)
		{
			this.frameLock.notifyAll();
		}
	}
	
	/**
	 * Writes each new frame as one part of the stream until the client leaves or the server
	 * stops.
	 */
	private void serveStream(Socket clientSocket, ServerSocket listenSocket)
	{
		try
		{
			// The request is read once and ignored, so any path gets the stream; a request longer
			// than 1024 bytes is left partly unread.
			clientSocket.getInputStream().read(new byte[1024]);
			OutputStream output = clientSocket.getOutputStream();
			// HTTP/1.0 with Connection: close. The response has no length and ends only when the
			// socket closes.
			output.write(("HTTP/1.0 200 OK\r\n" +
						  "Cache-Control: no-cache\r\n" +
						  "Connection: close\r\n" +
						  "Content-Type: multipart/x-mixed-replace; boundary=" + BOUNDARY + "\r\n\r\n")
						 .getBytes(StandardCharsets.US_ASCII));
			output.flush();
			
			// Starting at 0 means an existing frame is sent at once, since frameCount is then
			// already 1 or more.
			long sentFrame = 0;
			
			while (!listenSocket.isClosed())
			{
				byte[] jpeg;
				
				synchronized (this.frameLock)
				{
					// Waits while no new frame exists. The 1 s timeout rechecks the server socket
					// even when no notify arrives.
					while (this.frameCount == sentFrame && !listenSocket.isClosed())
						this.frameLock.wait(1000);
					
					jpeg = this.currentJpeg;
					// Takes the count as it stands now, so frames produced while this client was
					// writing are skipped.
					sentFrame = this.frameCount;
				}
				
				// jpeg is null only when the server closed before any frame existed; continue then
				// rechecks the loop condition and leaves.
				if (jpeg == null)
					continue;
				
				// Each part is a boundary line, its headers with the exact byte length, a blank
				// line, the JPEG, and then CRLF before the next boundary.
				output.write(("--" + BOUNDARY + "\r\n" +
							  "Content-Type: image/jpeg\r\n" +
							  "Content-Length: " + jpeg.length + "\r\n\r\n")
							 .getBytes(StandardCharsets.US_ASCII));
				output.write(jpeg);
				output.write("\r\n".getBytes(StandardCharsets.US_ASCII));
				output.flush();
			}
		}
		catch (IOException | InterruptedException e)
		{
			// A write to a client that has disconnected throws here, which is how a client thread
			// usually ends.
			CommonLogger.log("StreamCameraActivity", "Stream client left = " + e.getMessage());
		}
		finally
		{
			try
			{
				clientSocket.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
