/*
 * Response that adds nothing to BaseRespons beyond its success flag and message.
 */
package com.zalronex.coordinatemap.DataModel.model.Res;

public class CheckCode extends BaseRespons {
}
