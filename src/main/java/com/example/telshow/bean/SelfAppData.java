package com.example.telshow.bean;

/**
 * Payload of self_app_recommend.cc (CallShowApi.getSelfAppRecommend); no caller reads a field of
 * it.
 */
public class SelfAppData {
}
