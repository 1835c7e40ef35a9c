// Stand-in for the GDT (Tencent Youlianghui) ad SDK, which the registry does not serve: extra load parameters.
package com.qq.e.comm.constants;

public class LoadAdParams {
}
