package com.velnedor.hiTeach.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velnedor.hiTeach.meta.EStage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataParserTest {
    private static final String STATE_16 = "State,Page_Dec_Disable,Page_Inc_Enable,Page_Min_Enable,Page_Add_Enable,"
            + "IRS_ShowScore_Disable,IRS_ShowAns_Enable,IRS_ReAns_Enable,IRS_PromptQA_Enable,IRS_Buzzin_Enable,"
            + "IRS_Pause_Enable,IRS_ShowChart_Enable,IRS_SetAns_Enable,IRS_BeamPage_Enable,IRS_SendPage_Disable,"
            + "IRS_Min_Enable,Tool_Pickout_Enable,DC_Step_Enable";

    private DataParser parser;

    @Before
    public void setUp() {
        parser = new DataParser();
        parser.getBindAuthInfo().setDeviceID("dev-1");
    }

    @Test
    public void bindReportSetsStatusOnlyForThisDevice() {
        parser.parse("Bind,Report,other,2000", DataParser.TYPE_ALL);
        assertFalse(parser.receivedBindAuthStatus());
        parser.parse("Bind,Report,dev-1", DataParser.TYPE_ALL);
        assertFalse(parser.receivedBindAuthStatus());

        parser.parse("Bind,Report,dev-1,2010", DataParser.TYPE_ALL);
        assertTrue(parser.receivedBindAuthStatus());
        assertEquals(2010, parser.getBindAuthInfo().getStatusCode());
        parser.parse("Bind,Report,dev-1,soon", DataParser.TYPE_ALL);
        assertEquals(2020, parser.getBindAuthInfo().getStatusCode());
    }

    @Test
    public void commonInfoReadsPictureSizeAndFallsBackOnBadNumbers() {
        parser.parse("Info,Common,Quiz,Math,Lee,1280_720", DataParser.TYPE_ALL);
        assertTrue(parser.receivedCommandInfo());
        assertEquals("Lee", parser.getCommonInfo().getTeacherName());
        assertEquals(1280, parser.getCommonInfo().getRecommendPictureSize().x);
        assertEquals(720, parser.getCommonInfo().getRecommendPictureSize().y);

        parser.parse("Info,Common,Quiz,Math,Lee,1280x720", DataParser.TYPE_ALL);
        assertEquals(1280, parser.getCommonInfo().getRecommendPictureSize().x);
        parser.parse("Info,Common,Quiz,Math,Lee,wide_tall", DataParser.TYPE_ALL);
        assertEquals(1024, parser.getCommonInfo().getRecommendPictureSize().x);
        assertEquals(768, parser.getCommonInfo().getRecommendPictureSize().y);
    }

    @Test
    public void pageUpdateKeepsOldValueForBadNumber() {
        parser.parse("Info,Update,12,3", DataParser.TYPE_ALL);
        assertTrue(parser.receivedPageInfo());
        assertEquals(12, parser.getPageInfo().getTotalPageCount());
        assertEquals(3, parser.getPageInfo().getCurrentPageNum());

        parser.parse("Info,Update,x,4", DataParser.TYPE_ALL);
        assertEquals(12, parser.getPageInfo().getTotalPageCount());
        assertEquals(4, parser.getPageInfo().getCurrentPageNum());
    }

    @Test
    public void stateNeedsAllSixteenFieldsAndDefaultsTheVideoCells() {
        parser.parse("State,Page_Dec_Disable,Page_Inc_Enable", DataParser.TYPE_ALL);
        assertFalse(parser.receivedOperationState());

        parser.parse(STATE_16, DataParser.TYPE_ALL);
        assertTrue(parser.receivedOperationState());
        assertEquals(EStage.DISABLE, parser.getOperationState().isPageUpEnable());
        assertEquals(EStage.DISABLE, parser.getOperationState().isIrsShowScoreEnable());
        assertEquals(EStage.DISABLE, parser.getOperationState().isIrsSendPageEnable());
        assertEquals(EStage.HIDE, parser.getOperationState().isLiveVideoEnable());
        assertEquals(EStage.HIDE, parser.getOperationState().isMovieEnable());

        parser.parse(STATE_16 + ",Camera_Disable,LiveVideo_Enable,Movie_Enable", DataParser.TYPE_ALL);
        assertEquals(EStage.DISABLE, parser.getOperationState().isCameraEnable());
        assertEquals(EStage.ENABLE, parser.getOperationState().isLiveVideoEnable());
        assertEquals(EStage.ENABLE, parser.getOperationState().isMovieEnable());
    }

    @Test
    public void errorSetsStatusAndFileTransferFlag() {
        parser.parse("Error,Beam", DataParser.TYPE_ALL);
        assertFalse(parser.receivedCommandStatus());

        parser.parse("Error,Add,1000,Received", DataParser.TYPE_ALL);
        assertTrue(parser.receivedCommandStatus());
        assertTrue(parser.receivedFileTransferSuccess());
        assertEquals("Add", parser.getCommandStatus().getLastSubCommand());

        parser.parse("Error,Beam,bad,Missing", DataParser.TYPE_ALL);
        assertEquals(DataParser.STATUS_PARSE_ERROR, parser.getCommandStatus().getStatusCode());
        assertEquals("Missing", parser.getCommandStatus().getErrorMessage());
    }
}
