package com.velnedor.hiTeach.websocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CommandGeneratorTest {
    private final CommandGenerator generator = new CommandGenerator();

    @Test
    public void textCommands() {
        assertEquals("Bind,Auth,dev-1", generator.generateBindCommand("dev-1"));
        assertEquals("Cmd,Page_Inc", generator.generateControlCommand("Page_Inc"));
        assertEquals("Cmd,Live_Video_Start,http://h:1/x", generator.generateControlCommand("Live_Video_Start", "http://h:1/x"));
        assertEquals("DC,Beam_Ftp,4,1024_768,0;a.jpg,2;b.jpg",
                generator.generateSendPictureNotificationCommand(true, 4, "1024_768", new String[] {"0;a.jpg", "2;b.jpg"}));
        assertEquals("DC,Beam,1,640_480,0;a.jpg",
                generator.generateSendPictureNotificationCommand(false, 1, "640_480", new String[] {"0;a.jpg"}));
        assertEquals("DC,Add_Movie_Ftp,640_480,m.mp4", generator.generateSendMovieNotificationCommand(true, "m.mp4"));
    }

    @Test
    public void byteUploadCommandCarriesBase64OfTheFile() {
        byte[] data = {1, 2, 3, (byte) 250};
        String command = new String(generator.generateFileUploadCommandByteArray("/up/a.jpg", data), StandardCharsets.US_ASCII);
        String[] fields = command.split(",");

        assertEquals(4, fields.length);
        assertEquals("File,Add,/up/a.jpg", fields[0] + "," + fields[1] + "," + fields[2]);
        assertArrayEquals(data, Base64.decode(fields[3], Base64.NO_WRAP));
    }
}
