package api;

import java.util.ArrayList;

import app.http.HttpMethod2;
import app.net.MapListHandler;
import app.services.EditorServices.ActivityAction;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 簡訊相關
 *
 */
public class SmsApi extends BaseApi {
	/**
	 * Created on the first getInstance call and shared by every later caller.
	 */
	private static SmsApi instance;
	
	private SmsApi() {
		
	}
	
	/**
	 * 取得SmsApi實體
	 * @return SmsApi
	 */
	public static SmsApi getInstance(){
		if(instance==null){
			instance = new SmsApi();
		}
		return instance;
	}
	
	/**
	 * 取得簡訊
	 * @param api
	 * @param id
	 * @param listener
	 */
	private void sendSmsRequest(String api, String id, ActivityAction listener){
		// Builds the GET path "api/id", for example "delete/42" under the sms endpoint.
		this.request(api+"/"+id, HttpMethod2.GET, -1, listener);
	}
	
	/**
	 * 接收簡訊
	 * @param api
	 * @param id
	 * @param listener
	 */
	private void sendSmsReceive(String api, String id, MapListHandler listener){
		// Same path rule as sendSmsRequest; only the listener type differs.
		this.request(api+"/"+id, HttpMethod2.GET, -1, listener);
	}
	
	/**
	 * 多個簡訊管理
	 * @param api
	 * @param idList
	 * @param listener
	 */
	private void sendMultiSms(String api, ArrayList<String> idList, ActivityAction listener){
		// Joins ids with commas and no leading comma, so ["a","b"] gives "a,b". An empty list
		// sends "".
		String ids = "";
		for (int i = 0; i < idList.size(); i++) {
			ids += (i==0? "": ",") + idList.get(i);
		}
		// The path is prefixed with "multi_", so "delete" becomes "multi_delete".
		this.request("multi_"+api, HttpMethod2.POST, -1, listener, new BasicNameValuePair("ids", ids));
	}
	
	/**
	 * 簡訊連結點擊, GET sms/click/(:id)
	 * @param id
	 * @param listener
	 */
	public void sendClick(String id, ActivityAction listener){
		this.sendSmsRequest("click", id, listener);
	}
	
	/**
	 * 刪除簡訊, GET sms/delete/(:id)
	 * @param id
	 * @param listener
	 */
	public void sendDelete(String id, ActivityAction listener){
		this.sendSmsRequest("delete", id, listener);
	}
	
	/**
	 * 刪除多個簡訊, POST sms/multi_delete
	 * @param idList
	 * @param listener
	 */
	public void deleteMulti(ArrayList<String> idList, ActivityAction listener){
		this.sendMultiSms("delete", idList, listener);
	}
	
	/**
	 * 設定簡訊為已讀, POST /sms/multi_open
	 * @param idList
	 * @param listener
	 */
	public void openMulti(ArrayList<String> idList, ActivityAction listener){
		this.sendMultiSms("open", idList, listener);
	}
	
	/**
	 * 取得通知
	 * @param listener
	 */
	public void getNotifications(MapListHandler listener){
		// A POST with no parameters.
		this.request("notifications", HttpMethod2.POST, -1, listener);
	}
	
	/**
	 * 設定簡訊為已讀, GET sms/open/(:id) 
	 * @param id
	 * @param listener
	 */
	public void sendOpen(String id, ActivityAction listener){
		this.sendSmsRequest("open", id, listener);
	}
	
	/**
	 * 接收傳送的簡訊, GET sms/receive/(:id)
	 * @param id
	 * @param listener
	 */
	public void receiveSms(String id, MapListHandler listener){
		this.sendSmsReceive("receive", id, listener);
	}
	
	@Override
	public String getEndpoint() {
		return "sms";
	}	
}
