/*
 * Models one chat message, built from local input by create or from received JSON by fromJson.
 * Both paths fill the fields and then call initFingerPrint before initViewType and isValid.
 * Validity depends on that fingerprint, an MD5 over sender id, time and the text or file name.
 * View holders read viewType, state, content and the read flag, and toJson writes the body back
 * out.
 */
package com.game.guess.message;

import android.text.TextUtils;

import com.game.guess.chat.AppLogger;
import com.game.guess.chat.BytesUtils;
import com.game.guess.core.MainApp;

import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMsg implements Cloneable {

	// 最近一次分配的时间，保证时间递增
	private static long lastTime = 0;

	/** fingerprint */
	private String fingerprint;
	/** 发送者ID */
	private int sendId;

	/** 消息类型 */
	private int type;
	/** 内容 */
	private String content;

	/** 发送时间 */
	private long time;

	/** 消息的视图样式 */
	private int viewType;
	/** 消息的状态 */
	private int state;

	/** 是否是我发送 */
	private boolean self;
	/** 发送者名称 */
	private String senderName;

	/** 文件名 */
	private String fileName;

	/** 消息是否已阅读 */
	private boolean read = false;

	/** 根据输入信息创建ChatMsg */
	public static ChatMsg create(int type, String content, String fileName) {
		// Needs the local player: a null player or id -1 gives null before anything is built.
		SelfPlayer selfPlayer = MainApp.getInstance().getSelfPlayer();
		if (selfPlayer == null || selfPlayer.getId() == -1) {
			AppLogger.warn("ChatMsg(packMsg) error, user=" + selfPlayer);
			return null;
		}

		// 检查文件
		if ((type == 2 || type == 3) && TextUtils.isEmpty(fileName)) {
			AppLogger.warn("ChatMsg(packMsg) error, type=" + type + ", fileName=" + fileName);
			return null;
		}

		ChatMsg chatMsg = new ChatMsg();
		chatMsg.sendId = selfPlayer.getId();
		chatMsg.time = nextTime();
		chatMsg.setContent(content);
		chatMsg.type = type;
		chatMsg.self = true;
		chatMsg.senderName = selfPlayer.getName();
		// Local messages start at state 1, which makes image holders load from the temp folder.
		chatMsg.setState(1);
		chatMsg.fileName = fileName;
		// The fingerprint must exist before isValid runs, e.g. a text message with empty content
		// stays without one and is rejected.
		chatMsg.initFingerPrint();
		chatMsg.initViewType();

		if (!chatMsg.isValid()) {
			return null;
		}

		return chatMsg;
	}

	/** 根据json创建msg */
	public static ChatMsg fromJson(String json) throws JSONException {
		JSONObject jsonObj = new JSONObject(json);
		// A missing uid gives -1, which isValid rejects, so fromJson returns null rather than
		// throwing.
		int sendId = jsonObj.optInt("uid", -1);
		SelfPlayer selfPlayer = MainApp.getInstance().getSelfPlayer();

		ChatMsg chatMsg = new ChatMsg();
		chatMsg.sendId = sendId;
		chatMsg.self = (selfPlayer != null && sendId == selfPlayer.getId());
		// Others' names come from JSON, or the literal "null" when absent.
		chatMsg.senderName = chatMsg.self ? selfPlayer.getName() : jsonObj.optString("name", "null");
		chatMsg.setState(jsonObj.optInt("state", 0));

		// Type and content are required, so a missing one throws; a missing client_time falls back
		// to nextTime.
		jsonObj = jsonObj.getJSONObject("message");
		chatMsg.type = jsonObj.getInt("type");
		chatMsg.setContent(jsonObj.getString("content"));
		chatMsg.time = jsonObj.optLong("client_time", nextTime());

		if (chatMsg.type == 3 || chatMsg.type == 2) {
			chatMsg.fileName = jsonObj.optString("file_name");
		}

		chatMsg.initFingerPrint();
		chatMsg.initViewType();

		if (!chatMsg.isValid()) {
			return null;
		}

		return chatMsg;
	}

	/**
	 * Example: lastTime 1000 with clock 1000 gives 1001; a later clock of 1005 gives 1005.
	 */
	private static long nextTime() {
		long newTime = System.currentTimeMillis();
		lastTime = lastTime >= newTime ? lastTime + 1 : newTime;
		return lastTime;
	}

	/** 验证状态合法性 */
	private boolean isValid() {
		// 检查十六进制存储的指纹是否正常啊
		if (TextUtils.isEmpty(fingerprint)) {
			AppLogger.warn("ChatMsg(checkValid) : fp empty");
			return false;
		}
		if (sendId < 0) {
			AppLogger.warn("ChatMsg(checkValid) : sendId error");
			return false;
		}
		return true;
	}

	/** 初始化指纹 */
	private void initFingerPrint() {
		// 按照类型读取指纹内容
		String fpInfo = null;
		// Types 2 and 3 hash the file name, other types the content; an empty source leaves
		// fingerprint null.
		if (BytesUtils.contains(type, 2, 3)) {
			if (!TextUtils.isEmpty(fileName)) {
				fpInfo = fileName;
			} else {
				AppLogger.warn("ChatMsg(initFingerPrint) : fileName empty");
				return;
			}
		} else {
			if (!TextUtils.isEmpty(content)) {
				fpInfo = content;
			} else {
				AppLogger.warn("ChatMsg(initFingerPrint) : content empty");
				return;
			}
		}
		// 计算fp
		// 组合数组: sendId(4字节) + time(8字节) + 内容
		byte[] contentBytes = fpInfo.getBytes();
		byte[] sendIdBytes = BytesUtils.intToBytes(sendId);
		byte[] timeBytes = BytesUtils.longToBytes(time);
		// The id and time ahead of the text make equal text sent at different times hash
		// differently.
		byte[] newBytes = new byte[contentBytes.length + 12];
		System.arraycopy(sendIdBytes, 0, newBytes, 0, 4);
		System.arraycopy(timeBytes, 0, newBytes, 4, 8);
		System.arraycopy(contentBytes, 0, newBytes, 12, contentBytes.length);
		// 计算md5
		byte[] md5Bytes;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			md5Bytes = messageDigest.digest(newBytes);
		} catch (Exception e) {
			AppLogger.logException("ChatMsg(initFingerPrint)", e);
			return;
		}
		fingerprint = BytesUtils.toHexString(md5Bytes);
	}

	/** 根据type、login、self等状态初始化msgViewType */
	private void initViewType() {
		// When logged out, types 1, 2 and 3 map to view types 1, 2 and 3. When logged in, own and
		// others' messages split into 4/5, 6/7 and 8/9. Unknown types use the text mapping.
		boolean isLogin = MainApp.getInstance().isLogin();
		switch (type) {
		case 1:
			if (self) {
				viewType = isLogin ? 4 : 1;
			} else {
				viewType = isLogin ? 5 : 1;
			}
			break;
		case 2:
			if (self) {
				viewType = isLogin ? 6 : 2;
			} else {
				viewType = isLogin ? 7 : 2;
			}
			break;
		case 3:
			if (self) {
				viewType = isLogin ? 8 : 3;
			} else {
				viewType = isLogin ? 9 : 3;
			}
			break;
		default:
			AppLogger.warn("ChatMsg(initMsgViewType) : error, msgType=" + type);
			if (self) {
				viewType = isLogin ? 4 : 1;
			} else {
				viewType = isLogin ? 5 : 1;
			}
			break;
		}
	}

	/** 转json */
	public JSONObject toJson() throws JSONException {
		// Writes only the body that fromJson reads from the nested message object; sender, state
		// and the read flag are left out.
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("type", type);
		jsonObj.put("content", content);
		jsonObj.put("client_time", time);
		if (type == 3 || type == 2) {
			jsonObj.put("file_name", fileName);
		}
		return jsonObj;
	}

	/** 设置消息状态 */
	public void setState(int state) {
		this.state = state;
	}

	public String getFingerprint() {
		return fingerprint;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getSendId() {
		return sendId;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/** 获取发送者名字 */
	public String getSenderName() {
		return senderName;
	}

	/** 获取msg的显示类型 */
	public int getViewType() {
		return viewType;
	}

	/** 获取msg的消息类型 */
	public int getType() {
		return type;
	}

	/** 获取消息内容 */
	public String getContent() {
		return content;
	}

	/** 获取消息的状态 */
	public int getState() {
		return state;
	}

	/** 返回是否是文件类型消息 */
	public boolean isFile() {
		return type == 3;
	}

	/** 获取文件名 */
	public String getFileName() {
		return fileName;
	}

	/** 返回是否是自己发送 */
	public boolean isSelf() {
		return self;
	}

	/** 返回消息是否已读 */
	public boolean isRead() {
		return read;
	}

	/** 读取消息 */
	public void markRead() {
		read = true;
	}

	@Override
	public String toString() {
		return "chatMsg:" + hashCode() + "{fp:" + fingerprint + ", send:" + sendId + ", time:" + time + ", content:" + content + ", file:"
				+ fileName + ", type:" + type + ", state:" + state + ", name:" + senderName + "}";
	}
}
