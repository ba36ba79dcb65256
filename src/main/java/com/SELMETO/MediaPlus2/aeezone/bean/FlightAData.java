/*
 * Holds an 8-byte flight control frame: byte 0 a fixed header, bytes 1 to 4 the left, top, gas and
 * roll stick values, byte 5 action bit flags, byte 6 an XOR checksum and byte 7 a fixed trailer.
 * The setters change the frame in place, and toSendBytes recomputes the checksum before returning
 * a copy, so it must be called after the last change.
 */
package com.SELMETO.MediaPlus2.aeezone.bean;

public class FlightAData {
    private  final int length= 8;
    /**
     * Stick values start at 128, the centre of the 0 to 255 byte range.
     */
    public static final int MIDVALUE =128;
    public int iLeft=MIDVALUE;
    public int iTop=MIDVALUE;
    public int iGas=MIDVALUE;
    public int iRoll=MIDVALUE;
    private  byte[] cmdContent;  //命令内容


    private String name;
    private  int iAction=0;

    public static final byte[] SENDHEAD=new byte[] {(byte)0xcc,(byte)0x80,(byte)0x80,(byte)0x80,(byte)0x80,(byte)0x00};



    public FlightAData( ) {
        cmdContent=new byte[length];
        System.arraycopy(SENDHEAD, 0, cmdContent, 0, 6);
        int iTest=GetCrc();
        cmdContent[6]=(byte) (iTest&0xff);
        cmdContent[7]=(byte)0x33;

    }

    /**
     * XORs bytes 1 through 5; in the default frame the four 0x80 bytes cancel and the zero action
     * byte leaves a checksum of 0.
     */
    public int GetCrc() {
        int iReturnValue = 0;
        for (int i = 0; i <= 4; i++) { //校验位的校验，
            if (0 == i) {
                iReturnValue = 0xff & cmdContent[i + 1];
            } else {
                iReturnValue = iReturnValue ^ (0xff & cmdContent[i + 1]);
            }
        }
        return iReturnValue;
    }
    //飞行控制
    public void SetFlyAction(boolean flyup)
    {
            // Flips bit 0 of the action flags whatever the argument; each following setter flips
            // its own bit from 1 to 5 the same way, so SetFlyDown turns 0 into 2 and 2 back into
            // 0.
            iAction=(byte) ((iAction&0xfe)|(((~(iAction&1))&1)));   //取最后一位
            cmdContent[5]=(byte) (iAction&0xff);
    }
    public void SetFlyDown()
    {
        iAction=(byte) ((iAction&0xfd)|((((iAction&2)>>1&1)+1)%2<<1));   //取倒数第二位
        cmdContent[5]=(byte) (iAction&0xff);
    }
    //无头模式
    public void SetNoHead()
    {
        iAction=(byte) ((iAction&0xfb)|((((iAction&4)>>2&1)+1)%2<<2));   //取倒数第三位
        cmdContent[5]=(byte) (iAction&0xff);
    }
    //红外运控
    public void SetIR()
    {
        iAction=(byte) ((iAction&0xf7)|((((iAction&8)>>3&1)+1)%2<<3));   //取倒数第4位
        cmdContent[5]=(byte) (iAction&0xff);
    }
    public void SetRotate()
    {
        iAction=(byte) ((iAction&0xef)|((((iAction&0x10)>>4&1)+1)%2<<4));   //取倒数第5位
        cmdContent[5]=(byte) (iAction&0xff);
    }
    //关机
    public void SetPowerOff()
    {
        iAction=(byte) ((iAction&0xdf)|((((iAction&0x20)>>5&1)+1)%2<<5));   //取倒数第6位
        cmdContent[5]=(byte) (iAction&0xff);
    }
    //控制
    public void SetContent(byte left, byte top, byte gas, byte roll)
    {
          // Byte arguments widen with sign extension, so a stick value of 200 arrives as -56, and
          // masking with 0xff writes 200 back into the frame.
          iLeft = left;
        iTop = top;
        iGas = gas;
        iRoll = roll;
        cmdContent[1]=(byte) (iLeft&0xff);
        cmdContent[2]=(byte) (iTop&0xff);
        cmdContent[3]=(byte) (iGas&0xff);
        cmdContent[4]=(byte) (iRoll&0xff);
    }
    public byte[] toSendBytes() {
        byte[]bReturn=new byte[length];
        int iTest=GetCrc();
        cmdContent[6]=(byte) (iTest&0xff);
        System.arraycopy(cmdContent, 0, bReturn, 0, cmdContent.length);
        cmdContent[7]=(byte)0x33;
        return bReturn;


    }



}
