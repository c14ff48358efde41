/*
 * A contract for scale drivers. getWeight delivers a reading through onWeigth or an error through
 * onMessageInfo. Each driver is configured by one settings string, identified by getIdSetting.
 */
package main.Scales;

import android.app.Fragment;
import android.content.Context;

import main.Library.DeviceMsg;

public interface scalesInterface
{
    interface onWeigth
    {
        public void setWeightTara(double Weight,double Tara);
    }

    interface onGetWeigth
    {
        public void getWeightTara(onWeigth onWeigth);
    }

    public void getWeight(onWeigth onWeigth, DeviceMsg.onMessageInfo onMessageInfo);
    public void ShowSetting(Context context, Fragment fragment);//открыть форму настройки
    public void setSetting(String Setting);
    public String getSetting();
    public String getIdSetting();
}
