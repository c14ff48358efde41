package main.KKT;

import android.app.Fragment;
import android.content.Context;

import java.util.List;
import java.util.Map;

import main.Library.DeviceMsg;

/**
 * Settings travel as one plain string, read with getSetting and applied with setSetting.
 */
public interface kktInterface
{
    /**
     * Callback for DocPayRegisterKKT; IdDoc links each result back to the document that was sent.
     */
    interface onDocFiscalDataUpdate
    {
        /**
         * Returns the fiscal data of a registered document; Fields is null and Error is not empty
         * when the registration failed.
         */
        public void UpdateDoc(Integer IdDoc, Map<String, String> Fields, String Error);
    }

    public void ShowSetting(Context context, Fragment fragment);//открыть форму настройки
    public void setSetting(String setting);
    public String getSetting();
    /**
     * Registers a paid document on the fiscal register; the result comes through
     * OnDocFiscalDataUpdate.
     */
    public void DocPayRegisterKKT(Integer IdDoc, Map<String, Object> MAPDocFields, List<Map<String, Object>> Goods,
                                  onDocFiscalDataUpdate OnDocFiscalDataUpdate, DeviceMsg.onMessageInfo OnMessage);
    public void ReportZ(DeviceMsg.onMessageInfo OnMessage);//закрытие смены
    public String getError();
    public String getIdSetting();
}
