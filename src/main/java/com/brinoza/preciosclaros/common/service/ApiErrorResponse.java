package com.brinoza.preciosclaros.common.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Error sent with a response broadcast under ApiService.EXTRA_RESPONSE_ERROR. The type says where
 * the request failed: 1 connection, 2 application, 3 service (the server answered non-2xx, and
 * the code is that HTTP status).
 */
public class ApiErrorResponse implements Parcelable {

    static final int CONNECTION_ERROR = 1;
    static final int SERVICE_ERROR = 3;

    private final int mType;
    private final int mCode;

    public ApiErrorResponse(int type) {
        this(type, 0);
    }

    public ApiErrorResponse(int type, int code) {
        mType = type;
        mCode = code;
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    protected ApiErrorResponse(Parcel in) {
        mType = in.readInt();
        mCode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeInt(mCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ApiErrorResponse> CREATOR = new Creator<ApiErrorResponse>() {
        @Override
        public ApiErrorResponse createFromParcel(Parcel in) {
            return new ApiErrorResponse(in);
        }

        @Override
        public ApiErrorResponse[] newArray(int size) {
            return new ApiErrorResponse[size];
        }
    };

    public boolean isConnectionError() {
        return mType == CONNECTION_ERROR;
    }

    public boolean isServiceError() {
        return mType == SERVICE_ERROR;
    }
}
