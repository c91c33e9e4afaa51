package com.example.qi.wan.game.xy_365_base.uitl

/**
 * The message-read state the configurator keeps under GameMsgRead. Nothing reads a member of it.
 */
class MsgReadWrapper
