/*
 * Bean for one upload: command byte, building and user ids, heading angle, accelerometer,
 * orientation and gyroscope axes, two step bytes, relative height, and beacon and WLAN lists,
 * ranked by FieldOrder 1 through 18.
 */
package com.draletor.DraleTor.location.bean;

import com.draletor.DraleTor.location.annotation.FieldOrder;

import java.util.ArrayList;
import java.util.List;

public class LocationUploadData {
    /**
     * cmd starts as 0x02, while the prepare request uses 0x01.
     */
    @FieldOrder(order = 1)
    public byte cmd = 0x02;
    
    /** 建筑id. */
    @FieldOrder(order = 2)
    public String buildingId;
    
    /** 用户定位id. */
    @FieldOrder(order = 3)
    public String locUserId;
    
    @FieldOrder(order = 4)
    public float absoluteAngle;
    /**
     * token and number carry no FieldOrder, so they sit outside the numbered sequence.
     */
    public String token;
    /** 加速度x. */
    @FieldOrder(order = 5)
    public float accelerationX;
    /** 加速度y. */
    @FieldOrder(order = 6)
    public float accelerationY;
    /** 加速度z. */
    @FieldOrder(order = 7)
    public float accelerationZ;
    /** 方向角度x. */
    @FieldOrder(order = 8)
    public float orientationX;
    /** 方向角度y. */
    @FieldOrder(order = 9)
    public float orientationY;

    /** 方向角度z. */
    @FieldOrder(order = 10)
    public float orientationZ;
    /** 陀螺仪x. */
    @FieldOrder(order = 11)
    public float rotationAngleX;
    /** 陀螺仪y. */
    @FieldOrder(order = 12)
    public float rotationAngleY;
    /** 陀螺仪的z. */
    @FieldOrder(order = 13)
    public float rotationAngleZ;
    /** stepSum. */
    @FieldOrder(order = 14)
    public byte stepSum1;
    
    /** stepSum. */
    @FieldOrder(order = 15)
    public byte stepSum2;
    /** relativeHeight. */
    @FieldOrder(order = 16)
    public float relativeHeight;
    
    /**
     * Both lists start empty, not null, so readings can be added without a null check.
     */
    @FieldOrder(order = 17)
    public List<IBeaconData> mBeaconDatas = new ArrayList<IBeaconData>();
    @FieldOrder(order = 18)
    public List<WlanData> mWlanDatas = new ArrayList<WlanData>();

    public int number;
}
