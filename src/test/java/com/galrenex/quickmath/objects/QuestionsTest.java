/*
 * Builds 40 four-answer questions (type 2) on each of the four levels and checks each one's
 * arithmetic, answer layout, text and scoring.
 */
package com.galrenex.quickmath.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuestionsTest {

	@Test
	public void fourAnswerQuestionHoldsItsResultAtResultIndexOnEveryLevel() {
		for (int level = 0; level < 4; level++) {
			for (int pos = 0; pos < 40; pos++) {
				Questions q = Questions.get(2, level, pos);
				assertEquals(q.result, q.answer[q.resultIndex]);
				int a = q.num[0], b = q.num[1];
				// operators[0] picks +, -, * or / in that order; division is Java integer
				// division, so operands 7 and 2 expect 3.
				int expected = new int[] { a + b, a - b, a * b, a / b }[q.operators[0]];
				assertEquals(expected, q.result);
				assertTrue(q.getMath(2).endsWith(" = ?"));
				// The right answer scores 2, and each other offered answer scores -1.
				assertEquals(2, q.getScore(String.valueOf(q.result)));
				if (level == 0)
					assertTrue("easy level has no negative result", q.result >= 0 && q.operators[0] < 2);
				for (int i = 0; i < 4; i++)
					if (i != q.resultIndex)
						assertEquals(-1, q.getScore(String.valueOf(q.answer[i])));
			}
		}
	}
}
