package com.ixtavan.commons.dession.session;

import javax.servlet.http.HttpSession;

/**
 * 将服务器端Session数据缓存该Session数据废弃后删除<br>
 * 实现简单操作<br>
 * 实现根据SessionId(键值)保存/获取/废弃Session对象<br>
 * 
 *
 */
public interface CachedSession extends HttpSession {

}
