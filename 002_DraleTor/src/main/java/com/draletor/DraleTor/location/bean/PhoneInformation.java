package com.draletor.DraleTor.location.bean;

/**
 * The phone's description carried by the prepare request.
 */
public class PhoneInformation {
}
