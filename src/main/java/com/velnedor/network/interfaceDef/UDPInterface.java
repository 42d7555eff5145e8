package com.velnedor.network.interfaceDef;

public interface UDPInterface
{
}
