// Stand-in for Unity LevelPlay's LevelPlayConfiguration: not the real library; the app reads
// nothing from it, so it holds nothing.
package com.unity3d.mediation;

public class LevelPlayConfiguration {
}
