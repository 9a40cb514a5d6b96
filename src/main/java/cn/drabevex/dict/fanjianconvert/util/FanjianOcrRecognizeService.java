package cn.drabevex.dict.fanjianconvert.util;

import android.content.Context;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;

import java.io.File;

/**
 * Text recognition of a picture through the OCR SDK's general-basic recognition. The listener gets
 * the service's JSON reply, or the error's text when recognition fails.
 */
public class FanjianOcrRecognizeService {

    public interface ServiceListener {
        void onResult(String result);
    }

    public static void recGeneralBasic(Context context, String imagePath, ServiceListener listener) {
        GeneralBasicParams params = new GeneralBasicParams();
        params.setImageFile(new File(imagePath));
        OCR.getInstance(context).recognizeGeneralBasic(params, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                listener.onResult(result.getJsonRes());
            }

            @Override
            public void onError(OCRError error) {
                listener.onResult(error.getMessage());
            }
        });
    }
}
