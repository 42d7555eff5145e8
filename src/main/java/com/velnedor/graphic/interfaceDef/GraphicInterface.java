package com.velnedor.graphic.interfaceDef;

public interface GraphicInterface
{
}
