package quicksdk.game;

import com.tortenia.quicksdk.SDKApplication;

/** 游戏中的Application */
public class GameApplication extends SDKApplication {

}
