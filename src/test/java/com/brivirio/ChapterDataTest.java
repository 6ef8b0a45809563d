package com.brivirio;

import com.brivirio.data.BookData;
import com.brivirio.data.ChoiceData;
import com.brivirio.data.EventData;
import com.brivirio.data.PageData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 회차 JSON 해석: 이름표, 하트/분기 번호, 이전 페이지 그림 잇기, 선택지 묶기 */
public class ChapterDataTest extends AppCase
{
    /**
     * Single quotes become double quotes before parsing, so no text here may contain an
     * apostrophe.
     */
    private static final String CHAPTER = "{'cid':'7','title':'t','down_url':'d/','shared_url':'s/','page':["
            + "{'bg':'a.png','bgm':'m.mp3','cter':'c.png','cterpos':2,'extra':'none','effect':'none','txt':'[민준]안녕[3]'},"
            + "{'txt':'그냥 말'},"
            + "{'cter':'d.png','cterpos':1,'txt':'[A]어디로?','event':'1'},"
            + "{'bg':'none','cter':'none','txt':'끝'}],"
            + "'1':{'q_type':10,'q_index':1,'q_selection':2,'reply':["
            + "{'txt':'가[3]','snd':'v.mp3','event':0},{'txt':'[민준]r0','event':0},{'txt':'r0b','event':0},"
            + "{'txt':'나[4]','event':1},"
            + "{'txt':'다','event':2},{'cter':'e.png','txt':'r2','event':2}]}}";

    @Test
    public void chapterPagesAndChoices()
    {
        BookData book = new BookData();
        assertTrue(book.setData(RuntimeEnvironment.getApplication(), "8", CHAPTER.replace('\'', '"')));
        // The id passed to setData becomes the next chapter id, not the cid '7' in the JSON.
        assertEquals("8", book.strNextChapterID);
        List<PageData> pages = book.mPageDataList;
        assertEquals(4, pages.size());

        // 이름표와 하트 번호
        PageData p = pages.get(0);
        assertEquals("민준", p.strName);
        assertEquals("안녕", p.strScript);
        assertEquals(3, p.nHeartPoint);
        p = pages.get(1);
        // No name tag gives an empty name; no trailing [n] gives heart point 1.
        assertEquals("", p.strName);
        assertEquals("그냥 말", p.strScript);
        assertEquals(1, p.nHeartPoint);

        // 빈 칸은 이전 페이지 그림을 잇고, 'none' 은 지운다
        assertEquals("a.png", p.strBg);
        assertEquals("m.mp3", p.strBgm);
        assertEquals("c.png", p.strCter);
        assertEquals(2, p.nCterPos);
        // "none" clears a field to "" rather than inheriting it.
        assertEquals("", p.strExtra);
        p = pages.get(3);
        assertEquals("", p.strBg);
        assertEquals("", p.strCter);
        assertEquals(0, p.nCterPos);
        // Page 3 clears bg and cter with 'none' but has no bgm key, so it keeps m.mp3 from page 0.
        assertEquals("m.mp3", p.strBgm);
        // A page without an 'event' key has no event data.
        assertNull(p.mEventData);

        // 선택지: event 번호로 묶고, 첫 항목이 선택지 글 (하트/분기 번호, 통화 음성), 나머지가 답 페이지
        EventData event = pages.get(2).mEventData;
        assertEquals(10, event.nType);
        assertEquals(1, event.nIndex);
        assertEquals(2, event.nSelectCount);
        // Six reply entries with events 0,0,0,1,2,2 make three choices holding 2, 0 and 1 replies.
        assertEquals(3, event.mChoiceDataList.size());
        ChoiceData c = event.mChoiceDataList.get(0);
        assertEquals("가", c.strScript);
        assertEquals(3, c.nHeartPoint);
        assertEquals("v.mp3", c.strSound);
        assertEquals(2, c.mReplyDataList.size());
        assertEquals("민준", c.mReplyDataList.get(0).strName);
        assertEquals("r0b", c.mReplyDataList.get(1).strScript);
        c = event.mChoiceDataList.get(1);
        assertEquals("나", c.strScript);
        assertEquals(4, c.nHeartPoint);
        assertEquals(0, c.mReplyDataList.size());
        c = event.mChoiceDataList.get(2);
        assertEquals("다", c.strScript);
        assertEquals(1, c.mReplyDataList.size());
        // A reply with its own cter keeps it instead of inheriting.
        assertEquals("e.png", c.mReplyDataList.get(0).strCter);

        // 답 페이지는 선택지 페이지의 인물을 잇는다 (어느 선택지든)
        assertEquals("d.png", event.mChoiceDataList.get(0).mReplyDataList.get(0).strCter);
        assertEquals("d.png", event.mChoiceDataList.get(0).mReplyDataList.get(1).strCter);
    }

    @Test
    public void bracketsInsideTextAndRepliesThatAreNotPages() throws Exception
    {
        // 하트/분기 번호는 끝의 "[n]" 뿐: 가운데 괄호는 글에 남고, 끝의 여는 괄호도 글이다
        PageData p = new PageData(new JSONObject("{\"txt\":\"[A]가 [나] 다[2]\"}"), false);
        // Only a closed "[n]" at the very end is taken as a number.
        assertEquals("가 [나] 다", p.strScript);
        assertEquals(2, p.nHeartPoint);
        assertEquals("가 [나] 다", new PageData(new JSONObject("{\"txt\":\"가 [나] 다\"}"), false).strScript);
        // An unclosed "[" at the end stays in the text.
        assertEquals("끝에 [", new PageData(new JSONObject("{\"txt\":\"끝에 [\"}"), false).strScript);

        // 페이지가 아닌 답 항목은 빼고 묶는다
        EventData event = new EventData(new JSONObject(("{'q_type':1,'reply':[{'txt':'가','event':0},{'txt':'r0','event':0},5,"
                + "{'txt':'나','event':1},{'txt':'r1','event':1},'x']}").replace('\'', '"')));
        assertEquals(2, event.mChoiceDataList.size());
        assertEquals("가", event.mChoiceDataList.get(0).strScript);
        assertEquals("r0", event.mChoiceDataList.get(0).mReplyDataList.get(0).strScript);
        // Each choice keeps exactly one reply once the non-object entries are skipped.
        assertEquals(1, event.mChoiceDataList.get(0).mReplyDataList.size());
        assertEquals("나", event.mChoiceDataList.get(1).strScript);
        assertEquals("r1", event.mChoiceDataList.get(1).mReplyDataList.get(0).strScript);
        assertEquals(1, event.mChoiceDataList.get(1).mReplyDataList.size());
    }
}
