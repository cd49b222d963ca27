package com.dratavo.ti.sdk.android;

/**
 * {@link CWImageAnalysis} 클래스 구현 시 필요한 데이터 type을 정의하고 있는 클래스이다.
 */
public class CWConnectionModeDefines {

    /**
     * HH핸드셋 연결에 대한 모드를 정의
     */
    public enum HANDSET_CONNECTION_MODE {
        AP,                 //HH핸드셋이 관리 타블렛의 무선랜에 접속되어 동작 하는 모드.
        DEVICE,             //HH핸드셋과 타블렛이 직접 블루투스로 연결된 모드. 그리고 HH핸드셋 무선랜(AP)에 접속해야 하는 모드.
    }

    /**
     * HH핸드셋 연결시 간접모드 일 때의 접속 디바이스 구분한다.
     */
    public enum DEVICE_MODE_CONNECTION_POINT{
        /**
         * Constant order sets ordinal() and values() order, so reordering changes any value stored
         * or compared by ordinal.
         */
        POINT_1,
        POINT_2;
    }
}
