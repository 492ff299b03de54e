package peer.domain;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DicTest {

	/** Each pinyin reading of a four-character word in 【】 gives one name under 10 letters. */
	@Test
	public void namesFourCharacterWordsOnce() {
		Dic dic = new Dic();
		dic.expLine("1 【好大一个】 hao3/hao4 da4/dai4 yi1 ge4/ge3");
		dic.expLine("2 【好大】 two characters");
		assertEquals(1, dic.sc.size());
		ScanUnit su = (ScanUnit) dic.sc.get(0);
		assertEquals("haodayige.com", su.name);
		assertEquals("好大一个", su.hanyu);
	}
}
