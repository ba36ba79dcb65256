package com.SELMETO.MediaPlus2.aeezone.service;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.aeezone.bean.FlightAData;

public class FlightCMDA10 {
	
	protected final String TAG = "FlightCMD";
	private static FlightCMDA10 FlightCMD;
	public static FlightControlA10 flightControl;
	
	public boolean bWifiOpen = false;
	
	public FlightCMDA10()
	{
		flightControl = FlightControlA10.getInstance();
	}
	
	public static FlightCMDA10 getInstance()
	{
		if(FlightCMD == null)
		{
			FlightCMD = new FlightCMDA10();
			// The main thread starts only when this instance is first created and no drone is
			// connected yet. A loop that disConnect stopped but that is still sleeping takes
			// bMainRun back and carries on, so a new one starts only once the old one has ended
			// (it then sets iMainThreadId back to 0).
			if (!AeeApplication.getInstance().bConnectDrone)
			{
				flightControl.bMainRun = true;
				if (AeeApplication.getInstance().iMainThreadId == 0)
				{
					AeeApplication.getInstance().iMainThreadId = 1;
					flightControl.MainThread();
				}
			}
		}
		return FlightCMD;
	}
	
	public interface SocketInfoReTurnInfo
	{
		public void returnInfo(final Object object);
	}
	
	public boolean sendPtzMessege(byte[] lpByData)
	{
		return flightControl.sendMessegeForBytes(lpByData);
	}
	
	
	public void SendDataA10(FlightAData fdata)
	{
		if(fdata == null)
		{
			fdata = new FlightAData();
		}
		// Each value is cast to byte, keeping only its low 8 bits, so 300 becomes 44.
		AeeApplication.getInstance().fdata.SetContent((byte)fdata.iTop, (byte)fdata.iLeft, (byte)fdata.iGas, (byte)fdata.iRoll);
	}
	

	
	public void disConnect() {
		if (flightControl != null) {
			flightControl.DisConnectDrone();
		}
		if (flightControl != null) {
			flightControl.bMainRun = false;
		}
		
		// Clearing both statics makes the next getInstance build a new instance, which may start
		// the main thread again.
		if(FlightCMD != null)
		{
			FlightCMD = null;
		}
		if(flightControl != null)
		{
			flightControl = null;
		}
	}
}
