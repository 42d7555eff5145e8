/*
 * Integer codes for operations ended by a timer or by the user, plus two reasons a bind stopped.
 */
package com.velnedor.socrates.interfaceDef;

public interface CommonInterface
{
    int MSG_CONNECT_TIMER_STOP = 82201;
    int MSG_CONNECT_USER_STOP = 82202;
    int MSG_BIND_TIMER_STOP = 82203;
    int MSG_BIND_USER_STOP = 82204;
    int MSG_SEARCH_SERVICE_TIMER_STOP = 82205;
    int MSG_SEARCH_SERVICE_USER_STOP = 82206;
    int MSG_DELETE_FILE_USER_STOP = 82207;
    
    int BIND_STOP_DUETO_TIMEOUT = 81101;
    int BIND_STOP_BY_USER = 81102;
}
