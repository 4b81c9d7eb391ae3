/*
 * Request bean whose FieldOrder numbers rank its fields: command byte, phone information, then
 * beacon and WLAN lists.
 */
package com.draletor.DraleTor.location.bean;

import com.draletor.DraleTor.location.annotation.FieldOrder;

import java.util.ArrayList;
import java.util.List;

public class LocationPrepareUploadData {
    @FieldOrder(order = 1)
    public byte cmd = 0x01;
    /**
     * token has no FieldOrder, unlike the other fields.
     */
    private String token;
    
    @FieldOrder(order = 2)
    public PhoneInformation mPhoneInformation;
    
    @FieldOrder(order = 3)
    public List<IBeaconData> mBeaconDatas = new ArrayList<IBeaconData>();
    
    @FieldOrder(order = 4)
    public List<WlanData> mWlanDatas = new ArrayList<WlanData>();

}
