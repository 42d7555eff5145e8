package com.velnedor.socrates;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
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
	private static final String BOUNDARY = "socratesframe";
	private static final int JPEG_QUALITY = 80;
	
	private SurfaceView cameraView;
	private TextView ipAddressText;
	private Camera camera;
	private ServerSocket serverSocket;
	private Thread serverThread;
	
	private final Object frameLock = new Object();
	private byte[] currentJpeg = null;
	private long frameCount = 0;
	
	/**
	 * The stream's address: this device's first IPv4 address that is not a loopback one (the
	 * loopback address when there is none), the port and the path.
	 */
	public static String getUrl()
	{
		String hostAddress = "127.0.0.1";
		
		try
		{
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
			CommonLogger.log("StreamCameraActivity", "Get IP address fail = " + e.getMessage());
		}
		
		return "http://" + hostAddress + ":" + STREAM_PORT + STREAM_PATH;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_video_main);
		
		this.cameraView = (SurfaceView) findViewById(R.id.cameraview);
		this.ipAddressText = (TextView) findViewById(R.id.ip_address);
		this.ipAddressText.setText(getUrl());
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		this.startCamera();
		this.startServer();
	}
	
	@Override
	protected void onPause()
	{
		this.stopServer();
		this.stopCamera();
		super.onPause();
	}
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		if (data == null || this.camera == null)
			return;
		
		Camera.Size previewSize = camera.getParameters().getPreviewSize();
		YuvImage image = new YuvImage(data, ImageFormat.NV21, previewSize.width, previewSize.height, null);
		ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
		
		if (image.compressToJpeg(new Rect(0, 0, previewSize.width, previewSize.height), JPEG_QUALITY, jpegStream))
		{
			synchronized (this.frameLock)
			{
				this.currentJpeg = jpegStream.toByteArray();
				this.frameCount++;
				this.frameLock.notifyAll();
			}
		}
	}
	
	private void startCamera()
	{
		try
		{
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
			this.serverSocket = new ServerSocket(STREAM_PORT);
		}
		catch (IOException e)
		{
			CommonLogger.log("StreamCameraActivity", "Open stream port fail = " + e.getMessage());
			return;
		}
		
		final ServerSocket listenSocket = this.serverSocket;
		this.serverThread = new Thread()
		{
			@Override
			public void run()
			{
				while (!listenSocket.isClosed())
				{
					try
					{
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
		this.serverThread.start();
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
			clientSocket.getInputStream().read(new byte[1024]);
			OutputStream output = clientSocket.getOutputStream();
			output.write(("HTTP/1.0 200 OK\r\n" +
						  "Cache-Control: no-cache\r\n" +
						  "Connection: close\r\n" +
						  "Content-Type: multipart/x-mixed-replace; boundary=" + BOUNDARY + "\r\n\r\n")
						 .getBytes(StandardCharsets.US_ASCII));
			output.flush();
			
			long sentFrame = 0;
			
			while (!listenSocket.isClosed())
			{
				byte[] jpeg;
				
				synchronized (this.frameLock)
				{
					while (this.frameCount == sentFrame && !listenSocket.isClosed())
						this.frameLock.wait(1000);
					
					jpeg = this.currentJpeg;
					sentFrame = this.frameCount;
				}
				
				if (jpeg == null)
					continue;
				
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
