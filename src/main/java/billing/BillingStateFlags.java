package billing;

/**
 * 儲存目前計費系統狀態的位元旗標，
 * 並提供狀態查詢方法。
 */
public class BillingStateFlags {
	//region bits flag
	/** 金鑰驗證通過 */
	public static final int KEY_VALID = 1 << 1;
	/** 角色資料已設定 */
	public static final int SETUP_DONE = 1 << 2;
	/** 後端初始化完成（已取回商品 ID 清單） */
	public static final int CONNECTED = 1 << 3;
	/** Google Play 計費服務已連線 */
	public static final int SERVICE_CONNECTED = 1 << 4;
	//endregion
	/** 商品詳細內容已取得 */
	public static final int PRODUCTS_READY = 1 << 5;

	/**
	 * Bit 0 is unused. Each constant is a single bit, so zero means no state at all.
	 */
	private int flags = 0x00000000;

	//region public Method

	/**
	 * 檢查後端初始化是否完成（商品 ID 清單已取回）。
	 * @return true 表示已完成
	 */
	public boolean isConnected(){
		return hasFlag(CONNECTED);
	}

	/**
	 * 重設所有 flags 為 0，表示未取得任何狀態
	 */
	public void clear(){
		flags = 0x00000000;
	}

	/**
	 * 啟用傳入的 flag 值
	 * @param flag 正值
	 */
	public void addFlag(int flag){
		// Callers pass single bits. For those, the guard only skips an OR that is already set.
		if(hasFlag(flag))
			return;
		flags |= flag;
	}
	/**
	 * 移除傳入的 flag 值
	 * @param flag 正值
	 */
	public void removeFlag(int flag){
		if(hasFlag(flag)){
			flags &= ~flag;
		}
	}

	/**
	 * 查詢目前的狀態是否與起始相同
	 * @return Flags = 0x00000000 表示起始狀態
	 */
	public boolean isIdle(){
		return getFlags() == 0;
	}

	/**
	 * 檢查角色資料是否已設定。
	 * @return true 表示已設定
	 */
	public boolean isSetup(){
		return hasFlag(SETUP_DONE);
	}

	/**
	 * 檢查 Google Play 商品詳細資訊是否已取得
	 * @return PRODUCTS_READY 狀態檢查
	 */
	public boolean isProductsReady(){
		return hasFlag(PRODUCTS_READY);
	}

	/**
	 * 檢查金鑰是否有效
	 * @return KEY_VALID 狀態檢查
	 */
	public boolean isKeyValid(){
		return hasFlag(KEY_VALID);
	}

	/**
	 * 取得目前的狀態碼位元旗標
	 * @return 遮蔽值
	 */
	public int getFlags() {
		return this.flags;
	}

	public boolean hasFlag(int flag){
		// True if any bit of the mask is set. For example, hasFlag(KEY_VALID | CONNECTED) is true
		// with only KEY_VALID set.
		return (flag & flags) != 0;
	}
	//endregion
}
