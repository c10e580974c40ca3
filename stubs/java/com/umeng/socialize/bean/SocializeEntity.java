// Stand-in for the Umeng social SDK's share entity, passed to post listeners.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
