/*
 * Contract for the object that carries a permission request: it supplies a handler, accepts a
 * caller and a result, toggles rationale visibility and ends the request.
 */
package permission;

/**
 * 权限请求者接口
 */
public interface PermissionRequester {

    /**
     * 获取请求处理对象
     */
    com.hjq.permissions.core.d_2 getRequestHandler();

    void requestFrom(Object caller);

    /**
     * 设置权限申请结果
     */
    void setPermissionResult(com.hjq.permissions.core.a_2 result);

    /**
     * 结束请求
     */
    void finishRequest();

    /**
     * 设置授权提示窗口是否可见
     */
    void setRationaleVisible(boolean visible);
}
